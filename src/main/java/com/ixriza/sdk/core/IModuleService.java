/*
 * Extends IProvider so ARouter can build each module's implementation and hand it back as a
 * service.
 */
package com.ixriza.sdk.core;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ixriza.sdk.core.config.SDKConfig;

/**
 * A module of the SDK, found by OneMTSDK.init through its ARouter path ("/omt_sdk_xxx/init") and
 * started with the game activity and the SDK config.
 */
public interface IModuleService extends IProvider {
    void initModule(Activity activity, SDKConfig sdkConfig);
}
