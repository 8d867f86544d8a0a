/*
 * Authenticates the user against the IM auth API and then opens the long connection with the token
 * it returns. A successful answer is URL-decoded and parsed. Its line, host and port go into
 * Config, ChatManager connects, the callback gets the result, and the credentials are stored in
 * ImAuthCache. A network failure retries the same request. A server failure, a rejected answer or
 * running out of retries falls back to credentials cached by an earlier success, and only a cache
 * miss reaches the caller as onFailure.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.connect.ConnectDector;
import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.api.result.ImAuthResult;
import com.ixriza.im.chat.ui.forbid.ForbidInstance;
import com.ixriza.im.chat.user.SwitchAccountInstance;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;

public class ImAuthApi {

    /**
     * Counts the retries made by this instance. It grows with each failed network attempt and is
     * not reset anywhere shown, so the limit spans every imAuth call on one object: a first call
     * that fails four times leaves it at 3, and a later call then goes to the cache fallback after
     * its first network failure.
     */
    private int retryCount = 0;

    /***
     * 鉴权,拿到token之后开始连接
     */
    public void imAuth(final Context context, final String sessionId, final String gameUid, final Callback callback) {
        // The body is built once with no business fields, so only the common signed fields go out.
        // Every retry posts this same string, with the same timestamp, nonce and sign.
        final String data = RequestMapFactory.genMap(context, null);
        OKHttpHelper.post(ApiConstants.API_IMAUTH, data, new Callback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                ImAuthCache imAuthCache = new ImAuthCache();
                successHandler(httpResult, imAuthCache, context, sessionId, gameUid, callback);
            }

            @Override
            public void onFailure(String errorCode, String message) {
                ImAuthCache imAuthCache = new ImAuthCache();
                // A network failure enters the retry loop instead of going to the cache at once.
                retryImAuth(data, imAuthCache, context, sessionId, gameUid, callback, errorCode, message);
            }

            @Override
            public void onServerFailure(String errorCode, String message) {
                ImAuthCache imAuthCache = new ImAuthCache();
                // A server failure skips retrying and tries the stored credentials straight away.
                cache(imAuthCache, context, sessionId, gameUid, callback, errorCode, message);
                DataReportUtil.reportUserAuthentication(false,"-1");
            }
        });
    }

    /**
     * Starting from 0, three failures move retryCount to 1, 2 and 3, each followed by a new post.
     * The next failure sees 3 > 2 and falls back to the cache, so one fresh imAuth call makes at
     * most four posts. Each retry's failure callback calls this method again.
     */
    private void retryImAuth(final String data, final ImAuthCache imAuthCache, final Context context, final String sessionId, final String gameUid, final Callback callback, String errorCode, String message) {
        if(retryCount > 2){
            cache(imAuthCache, context, sessionId, gameUid, callback, errorCode, message);
            DataReportUtil.reportUserAuthentication(false,"-1");
            return;
        }
        retryCount++;
        Log.e("OneMTIM","retryCount="+retryCount);
        OKHttpHelper.post(ApiConstants.API_IMAUTH, data, new Callback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                successHandler(httpResult, imAuthCache, context, sessionId, gameUid, callback);
            }

            @Override
            public void onFailure(String errorCode, String message) {
                retryImAuth(data, imAuthCache, context, sessionId, gameUid, callback, errorCode, message);
            }

            @Override
            public void onServerFailure(String errorCode, String message) {
                cache(imAuthCache, context, sessionId, gameUid, callback, errorCode, message);
                DataReportUtil.reportUserAuthentication(false,"-1");
            }
        });
    }

    /**
     * Success needs both a non-null result and isSuccess, and the answer body is UTF-8 URL-encoded
     * JSON. An empty body decodes to "", which Gson parses to null, so it takes the -3 cache
     * fallback.
     */
    private void successHandler(HttpResult httpResult, ImAuthCache imAuthCache, Context context, String sessionId, String gameUid, Callback callback){
        if(httpResult != null && httpResult.isSuccess()) {
            String rspData;
            String decodeData;
            String uid;
            String token;
            try {
                rspData = httpResult.getRspData();
                if (TextUtils.isEmpty(rspData)) {
                    decodeData = "";
                } else {
                    decodeData = URLDecoder.decode(rspData, "UTF-8");
                }
                if (IMLogUtil.DEBUG) {
                    Log.e("OneMTIM", "OneMTIM鉴权:rspData=" + decodeData);
                }
                Gson gson = new Gson();
                ImAuthResult imAuthResult = gson.fromJson(decodeData, ImAuthResult.class);
                if (imAuthResult != null) {
                    // Line and long-link address are put into Config before connect runs. After
                    // connect come the callback and then the cache write with the same values.
                    int line = imAuthResult.getLine();
                    Config.setLine(line);
                    Config.setLongLink(imAuthResult.getHost(), imAuthResult.getPort());
                    token = imAuthResult.getToken();
                    uid = imAuthResult.getUid();
                    String serverid = IMParameter.getInstance().getConnectServerId();
                    connect(token, uid, serverid);
                    if (callback != null) {
                        callback.onSuccess(imAuthResult);
                    }
                    // Any exception up to here, including one thrown by the callback, is caught
                    // below and sends the flow to the cache fallback. That fallback may connect
                    // again and call onSuccess a second time.
                    imAuthCache.putString(context.getApplicationContext(), sessionId, gameUid, uid, token, line, imAuthResult.getHost(), imAuthResult.getPort());
                    DataReportUtil.reportUserAuthentication(true,uid);
                } else {
                    cache(imAuthCache, context, sessionId, gameUid, callback, "-3", "server back ImAuthResult exception");
                    DataReportUtil.reportUserAuthentication(false,"-1");
                }
            } catch (Exception e) {
                e.printStackTrace();
                cache(imAuthCache, context, sessionId, gameUid, callback, "-3", "server back ImAuthResult exception");
                DataReportUtil.reportUserAuthentication(false,"-1");
            }
        } else {
            // With a null callback neither branch runs, so a rejected answer does not connect from
            // the cache and tells no caller. Only the failure report is sent.
            if(callback != null && httpResult != null){
                cache(imAuthCache, context, sessionId, gameUid, callback, httpResult.getRtnCode(), httpResult.getRtnMsg());
            } else if(callback != null){
                cache(imAuthCache, context, sessionId, gameUid, callback, "-3", "server back ImAuthResult exception");
            }
            DataReportUtil.reportUserAuthentication(false,"-1");
        }
    }

    /**
     * Connects only when no user is connected, or when the uid changed, the language was switched,
     * or the chat manager was recycled; the same account with none of these keeps the current
     * connection, or opens it again when it was closed (a page's closeIMConnectServer).
     */
    private void connect(String token, String uid, String serverid){
        String curUid = ChatManager.Instance().getUserId();
        ChatManager.Instance().getToken();
        // No current user id means nothing is connected yet. The connect detector is started with
        // the current time and the forbid state is cleared before the first connect.
        if(TextUtils.isEmpty(curUid)){
            ConnectDector.getInstance().start(System.currentTimeMillis());
            ForbidInstance.getInstance().resetForbid();
            ChatManager.Instance().connect(uid, token, serverid);
        }else {
            if (TextUtils.equals(uid, curUid) && !IMParameter.getInstance().isSwitchLanguage && !ChatManager.IS_RECYCLED) {
                Log.e("OneMTIM", "相同的账号");
                // Only status -2 triggers a reconnect here; any other status leaves the existing
                // connection untouched.
                if (ChatManager.Instance().getConnectionStatus() == -2) {
                    ChatManager.Instance().connect(uid, token, serverid);
                }
            } else {
                // The language flag is cleared so that the next auth for this uid takes the
                // same-account branch.
                if(IMParameter.getInstance().isSwitchLanguage){
                    Log.e("OneMTIM", "切换了语言");
                    IMParameter.getInstance().isSwitchLanguage = false;
                }else {
                    Log.e("OneMTIM", "切换了账号");
                }
                // Teardown runs before the new connect: the recycled flag and the detector's
                // disconnect flag are reset, the old connection is closed, and switch listeners
                // are told before the detector starts and the new connect runs.
                ChatManager.IS_RECYCLED = false;
                ConnectDector.getInstance().setDisConnect(false);
                ChatManager.Instance().disconnect(true);
                SwitchAccountInstance.getInstance().setSwitchAccount(true);
                SwitchAccountInstance.getInstance().notifySwitchBefore();
                ConnectDector.getInstance().start(System.currentTimeMillis());
                ForbidInstance.getInstance().resetForbid();
                ChatManager.Instance().connect(uid, token, serverid);
            }
        }
    }

    /**
     * Falls back to credentials stored by an earlier successful auth for this session id and game
     * uid. A hit connects as on success and reports onSuccess with an ImAuthResult that holds only
     * uid and token. A miss hands the original error code and message to onFailure.
     */
    private void cache(ImAuthCache imAuthCache, Context context, String sessionId, String gameUid, Callback callback, String errorCode, String message) {
        ImAuthCache.ImAuthInfo imAuthInfo = imAuthCache.getImAuthInfoWithCache(context.getApplicationContext(), sessionId, gameUid);
        if(imAuthInfo != null){
            String token = imAuthInfo.getToken();
            String uid = imAuthInfo.getUid();
            String serverid = IMParameter.getInstance().getConnectServerId();
            // Line is always taken from the record, but the long link changes only when a host was
            // stored; otherwise Config keeps its current address.
            Config.setLine(imAuthInfo.getLine());
            if (imAuthInfo.host != null) {
                Config.setLongLink(imAuthInfo.host, imAuthInfo.port);
            }
            connect(token, uid, serverid);
            if(callback != null){
                ImAuthResult imAuthResult = new ImAuthResult();
                imAuthResult.setUid(uid);
                imAuthResult.setToken(token);
                callback.onSuccess(imAuthResult);
            }
        }else{
            if(callback != null){
                callback.onFailure(errorCode, message);
            }
        }
    }
}
