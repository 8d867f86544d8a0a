/*
 * Posts the signed body to the server-time endpoint and, when the answer is usable, stores the
 * offset through ServerTimeManager; nothing is returned to the caller.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;

import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.im.chat.net.BaseCallback;
import com.ixriza.im.chat.net.OKHttpHelper;

/**
 * Asks the server for its time ({time: seconds}) and keeps the offset, so signed requests carry
 * the server's clock.
 */
public class GetServerTimeApi {

    /**
     * Gson fills time from the decoded rspData; when the field is absent it stays 0.
     */
    public static class ServerTime {
        public long time;
    }

    public static void getServerTimeApi(Context context) {
        OKHttpHelper.post(ApiConstants.API_SERVER_TIME, RequestMapFactory.genMap(context, null),
                RspDataParser.forward(ServerTime.class, new BaseCallback<ServerTime>() {
                    @Override
                    public void onSuccess(ServerTime result) {
                        // A null result or a time of 0 or less keeps the old offset; failures are
                        // only logged by BaseCallback.
                        if (result != null && result.time > 0) {
                            ServerTimeManager.getInstance().setServerTime(result.time);
                        }
                    }
                }));
    }
}
