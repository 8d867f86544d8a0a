/*
 * Tracks the long connection's status changes and acts on each one. On success it runs
 * first-connection setup, fetches the group list when needed and reports the event. On the re-auth
 * codes it drops the cached token, disconnects, asks the server for a new token and reconnects
 * with it. A single instance is created lazily and registers itself as a connection listener in
 * its constructor. The fields connected, needRequestGroups, retryCount and sendtime are shared by
 * the listener, the auth callback and the reports, so the resets in each status branch decide what
 * the next event does.
 */
package com.ixriza.im.chat.connect;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.TopicManager;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.ApiConstants;
import com.ixriza.im.chat.net.api.GetGdprUserListApi;
import com.ixriza.im.chat.net.api.ImAuthCache;
import com.ixriza.im.chat.net.api.RequestMapFactory;
import com.ixriza.im.chat.net.api.result.GdprUserListResult;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.api.result.ImAuthResult;
import com.ixriza.im.chat.push.PushImManager;
import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.chat.user.SwitchAccountInstance;
import com.ixriza.im.chat.user.UserInfoConfig;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.OnConnectionStatusChangeListener;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;

/**
 * 长链接
 */
public class ConnectDector implements OnConnectionStatusChangeListener {
    /**
     * Starts at -1 and is incremented on each success, so only the first success after a reset to
     * -1 sees a value of 0 or less. The -2 and -7 branches put it back to -1, and it also picks
     * the flag in reportConnect.
     */
    private int connected = -1;
    /**
     * Set on success and cleared after the first -1 report, so a drop is reported once per
     * successful connection.
     */
    private boolean isSupportReportUnConnect = false;
    /**
     * Cleared once groups are requested after a connection; -2, -4 and -7 set it again so the next
     * success fetches groups.
     */
    private boolean needRequestGroups = true;
    /**
     * When non-zero, reportConnect stamps with this value instead of the current time; it is
     * zeroed after a success and after a new token.
     */
    private long sendtime = 0;
    /**
     * Chooses the flag in reportDisConnected: true gives 0, false gives 1. disconnectIM in
     * ConnectProxy sets it true, while the disconnects made in this class set it false.
     */
    private boolean disconnectFromCommunity = true;
    /**
     * Counts token requests in handle(); it is reset on a success, after a new token, and by
     * remove().
     */
    int retryCount = 0;
    /**
     * User id saved on the last success and used for the -2 report.
     */
    private String userId = "";

    private ConnectDector() {
        addConnectListener();
    }

    public void start(long sendtime) {
        this.sendtime = sendtime;
    }

    public void setDisConnect(boolean disConnect) {
        this.disconnectFromCommunity = disConnect;
    }

    public static ConnectDector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance() call, and class loading makes
     * that happen once, so the constructor adds the listener once.
     */
    private static final class SingletonHolder {
        private static final ConnectDector INSTANCE = new ConnectDector();
    }

    public void addConnectListener() {
        ChatManager.Instance().addConnectionChangeListener(this);
    }

    /**
     * Resets the counter and drops the cache object, so the next handle() again gets four token
     * requests before the cap.
     */
    public void remove() {
        retryCount = 0;
        imAuthCache = null;
    }

    /**
     * Created on first use in handle() or the auth callback; remove() and over() set it back to
     * null.
     */
    ImAuthCache imAuthCache;

    @Override
    public void onConnectionStatusChange(int connectStatus) {
        IMLogUtil.xlogD("onConnectionStatusChange:" + connectStatus);
        switch (connectStatus) {
            case 1:
                retryCount = 0;
                // Worked example: from -1 the first success gives 0, so user info, the GDPR list
                // and pending push content are handled. A second success with no -2 or -7 in
                // between gives 1 and skips them.
                connected++;
                //连接成功
                if (connected <= 0) {
                    UserInfoConfig.getInstance().updateUserInfo();
                    handGdprUserList();
                    //处理来自通知栏的通知
                    PushImManager.getInstance().handlePushContent();
                }
                //切换账号或需要时重新获取群
                if (SwitchAccountInstance.getInstance().isSwitching()) {
                    TopicManager.getInstance().getRequestGroupList();
                    SwitchAccountInstance.getInstance().notifySwitchConnected();
                    SwitchAccountInstance.getInstance().setSwitchAccount(false);
                } else if (needRequestGroups) {
                    TopicManager.getInstance().getRequestGroupList();
                    needRequestGroups = false;
                }
                userId = ChatManager.Instance().getUserId();
                reportConnect(connectStatus, ChatManager.Instance().getUserId());
                isSupportReportUnConnect = true;
                sendtime = 0;
                break;
            case -2:
                // Back to -1 so the next success runs first-connection setup again.
                connected = -1;
                reportDisConnected(connectStatus, userId);
                needRequestGroups = true;
                break;
            case -1:
                //连接断开 -1
                if (isSupportReportUnConnect) {
                    reportConnect(connectStatus, ChatManager.Instance().getUserId());
                    isSupportReportUnConnect = false;
                }
                break;
            case 0:
            case 2:
                //不处理
                break;
            case -5:
            case -6:
                //重新认证
                reportConnect(connectStatus, ChatManager.Instance().getUserId());
                // handle() disconnects and starts an HTTP request, so it is posted to the work
                // handler rather than run inside this callback.
                ChatManager.Instance().getWorkHandler().post(() -> {
                    handle();
                });
                break;
            case -4:
                reportConnect(connectStatus, ChatManager.Instance().getUserId());
                needRequestGroups = true;
                break;
            case -7:
                //断开连接
                connected = -1;
                // False marks this disconnect as not coming from disconnectIM, which
                // reportDisConnected turns into flag 1.
                getInstance().setDisConnect(false);
                ChatManager.Instance().disconnect(true);
                needRequestGroups = true;
                break;
        }
    }

    /**
     * Worked example: with retryCount at 0 through 3, each call clears the cache, disconnects and
     * requests a token, raising the count to 4. The next call sees 4 > 3, so it clears and
     * disconnects without requesting. Exceptions are printed and swallowed.
     */
    private void handle() {
        try {
            if (retryCount > 3) {
                if (imAuthCache == null)
                    imAuthCache = new ImAuthCache();
                imAuthCache.clean(UIKit.getApplication().getApplicationContext(), IMParameter.getInstance().getSessionId(), IMParameter.getInstance().getGameUid());
                setDisConnect(false);
                ChatManager.Instance().disconnect(true);
                return;
            }
            retryCount++;

            if (imAuthCache == null)
                imAuthCache = new ImAuthCache();
            imAuthCache.clean(UIKit.getApplication().getApplicationContext(), IMParameter.getInstance().getSessionId(), IMParameter.getInstance().getGameUid());
            setDisConnect(false);
            ChatManager.Instance().disconnect(true);
            requestIMAuth();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a fresh token and reconnects with it; any failure ends in over().
     */
    private void requestIMAuth() {
        String url = ApiConstants.API_IMAUTH;
        OKHttpHelper.post(url, RequestMapFactory.genMap(UIKit.getApplication().getApplicationContext(), null), new Callback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                if (httpResult == null || !httpResult.isSuccess()) {
                    if (httpResult != null) {
                        over(httpResult.getRtnCode(), httpResult.getRtnMsg());
                        return;
                    } else {
                        over("-3", "server back ImAuthResult exception");
                        return;
                    }
                }
                try {
                    // The data is URL-decoded as UTF-8. Empty data becomes "", which Gson parses
                    // to null, so that case reaches over() through the else branch.
                    String result = httpResult.getRspData();
                    if (TextUtils.isEmpty(result)) {
                        result = "";
                    } else {
                        result = URLDecoder.decode(result, "UTF-8");
                    }
                    ImAuthResult imAuthResult = new Gson().fromJson(result, ImAuthResult.class);

                    if (imAuthResult != null) {
                        // Line, host and port are stored in Config before connect is called with
                        // the new uid and token.
                        Config.setLine(imAuthResult.getLine());
                        Config.setLongLink(imAuthResult.getHost(), imAuthResult.getPort());

                        String token = imAuthResult.getToken();
                        String uid = imAuthResult.getUid();

                        String connectServerId = IMParameter.getInstance().getConnectServerId();

                        sendtime = 0;
                        ChatManager.Instance().connect(uid, token, connectServerId);

                        if (imAuthCache == null)
                            imAuthCache = new ImAuthCache();
                        // The new credentials are cached under the same session id and game uid
                        // pair that clean() removes.
                        imAuthCache.putString(UIKit.getApplication().getApplicationContext(), IMParameter.getInstance().getSessionId(), IMParameter.getInstance().getGameUid(), uid, token, imAuthResult.getLine(), imAuthResult.getHost(), imAuthResult.getPort());
                        retryCount = 0;
                    } else {
                        over("-3", "server back ImAuthResult exception");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    over("-3", "server back ImAuthResult exception");
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                over(errorCode, errorMessage);
            }

            @Override
            public void onServerFailure(String errorCode, String errorMessage) {
                over(errorCode, errorMessage);
            }
        });
    }


    /**
     * Error code and message are not used; the count stays, so the cap in handle() holds.
     */
    private void over(String errorCode, String errorMessage) {
        imAuthCache = null;
    }

    private void reportConnect(int connectStatus, String userId) {
        // The flag is 0 while connected is -1 or 0, and 1 after repeated successes. The time is
        // sendtime if start() set one, otherwise now.
        int connectFlag = connected <= 0 ? 0 : 1;
        long time = sendtime == 0 ? System.currentTimeMillis() : sendtime;

        DataReportUtil.reportLongconnection(connectFlag, connectStatus, time, userId);
    }

    private void reportDisConnected(int connectStatus, String userId) {
        int connectFlag = disconnectFromCommunity ? 0 : 1;
        DataReportUtil.reportLongconnection(connectFlag, connectStatus, System.currentTimeMillis(), userId);
    }

    private void handGdprUserList() {
        GetGdprUserListApi.getGdprUserList(UIKit.getApplication().getApplicationContext(), new Callback<GdprUserListResult>() {
            @Override
            public void onSuccess(GdprUserListResult gdprUserListResult) {
                // Only a non-empty uid list is passed on. Any Throwable from handling it is logged
                // and swallowed, and both failure callbacks do nothing.
                if (gdprUserListResult != null && gdprUserListResult.uidList != null && !gdprUserListResult.uidList.isEmpty()) {
                    try {
                        ConversationHandlerDispatcher.INSTANCE.handleGdpr(gdprUserListResult.uidList);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Log.e("OneMTIM", "gdpr user Throwable");
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {

            }

            @Override
            public void onServerFailure(String errorCode, String errorMessage) {

            }
        });
    }
}
