/*
 * ARouter provider contract that exposes a push token as a string.
 */
package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface PushProviderService extends IProvider {
    String getPushToken();

}
