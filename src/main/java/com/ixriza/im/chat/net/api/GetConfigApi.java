/*
 * Fetches the config on each call and hands the decoded ConfigResult to the callback on OkHttp's
 * thread.
 */
package com.ixriza.im.chat.net.api;

import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.net.BaseCallback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.ConfigResult;

/**
 * The chat's config from the server (switches, resources, user settings, keep times).
 */
public class GetConfigApi {

    public static void getConfig(BaseCallback<ConfigResult> callback) {
        // The body is built on the calling thread, from the application context.
        OKHttpHelper.post(ApiConstants.API_CONFIG, RequestMapFactory.genMap(UIKit.getApplication(), null),
                RspDataParser.forward(ConfigResult.class, callback));
    }
}
