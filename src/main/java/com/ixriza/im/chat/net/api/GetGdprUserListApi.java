/*
 * Fetches the ids of erased users. Building the body and posting both happen on Dispatcher's
 * thread, and the callback runs on OkHttp's.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;

import com.ixriza.im.chat.Dispatcher;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.GdprUserListResult;

/**
 * The users whose data was erased (GDPR): their messages are to be deleted here too.
 */
public class GetGdprUserListApi {

    public static void getGdprUserList(Context context, Callback<GdprUserListResult> callback) {
        // The body reads device ids, which may not be read on the main thread.
        Dispatcher.getInstance().executed(() -> OKHttpHelper.post(ApiConstants.API_GDPR_USER_LIST,
                RequestMapFactory.genMap(context, null), RspDataParser.forward(GdprUserListResult.class, callback)));
    }
}
