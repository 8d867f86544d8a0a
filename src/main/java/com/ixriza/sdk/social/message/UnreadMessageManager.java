package com.ixriza.sdk.social.message;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixriza.sdk.callback.social.message.OnCommunityUnreadMessageCountListener;
import com.ixriza.sdk.callback.social.message.OnEventNoticeUnreadMessageCountListener;
import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.service.eventbus.UserLoginedEvent;
import com.ixriza.sdk.social.http.ApiServiceProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;

/**
 * Holds the game's listeners for unread community, FAQ and event-notice counts (setting one
 * replaces the previous) and feeds them: the signed-in user's counts are asked of the servers when
 * a listener is set, at each login, and then every server-config msgCountPollInterval seconds.
 */
public class UnreadMessageManager {

    private static final int COMMUNITY = 0;
    private static final int FAQ = 1;
    private static final int EVENT_NOTICE = 2;

    private static final UnreadMessageManager INSTANCE = new UnreadMessageManager();

    private volatile OnCommunityUnreadMessageCountListener communityListener;
    private volatile OnFAQUnreadMessageCountListener faqListener;
    private volatile OnEventNoticeUnreadMessageCountListener eventNoticeListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    public static UnreadMessageManager getInstance() {
        return INSTANCE;
    }

    public void setOnCommunityUnreadMessageCountListener(OnCommunityUnreadMessageCountListener listener) {
        this.communityListener = listener;
        listen(COMMUNITY);
    }

    public void setOnFAQUnreadMessageCountListener(OnFAQUnreadMessageCountListener listener) {
        this.faqListener = listener;
        listen(FAQ);
    }

    public void setOnEventNoticeUnreadMessageCountListener(OnEventNoticeUnreadMessageCountListener listener) {
        this.eventNoticeListener = listener;
        listen(EVENT_NOTICE);
    }

    /** A new listener gets its count at once; the first one also starts the polling. */
    private synchronized void listen(int kind) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            handler.postDelayed(pollTask, pollInterval());
        }
        request(kind);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserLoginedEvent event) {
        poll();
    }

    /** Asks for every listened count, then again after the poll interval. */
    private void poll() {
        handler.removeCallbacks(pollTask);
        request(COMMUNITY);
        request(FAQ);
        request(EVENT_NOTICE);
        handler.postDelayed(pollTask, pollInterval());
    }

    private static long pollInterval() {
        ServerConfig config = ServerConfigManager.getInstance().getServerConfig();
        // the config raises any value below 5 minutes to 5 minutes, its default
        return (config != null ? config.getMsgCountPollInterval() : 5 * 60) * 1000L;
    }

    /** Asks the server for one count, if a listener wants it and a user is signed in. */
    private void request(final int kind) {
        final String userId = AccountProvider.getUserId();
        if (!hasListener(kind) || TextUtils.isEmpty(userId)) {
            return;
        }
        IAsyncObservableGenerator<SdkHttpResult> generator = new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("userId", userId);
                RequestBody body = SdkRequestBodyFactory.createRequestBody(params);
                if (kind == COMMUNITY) {
                    return ApiServiceProvider.getMessageApiService(SdkHttpUrlManager.COMMUNITY).communityUnreadCount(body);
                }
                if (kind == FAQ) {
                    return ApiServiceProvider.getMessageApiService(SdkHttpUrlManager.FAQ).faqUnreadCount(body);
                }
                return ApiServiceProvider.getMessageApiService(SdkHttpUrlManager.GAME_SUPPORT).eventNoticeUnreadCount(body);
            }
        };
        IxriZaHttp.execute(generator, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String data) throws Exception {
                deliver(kind, new JSONObject(data).getInt("unreadCount"));
            }
        });
    }

    private boolean hasListener(int kind) {
        return kind == COMMUNITY ? communityListener != null : kind == FAQ ? faqListener != null : eventNoticeListener != null;
    }

    /** Hands a count to the kind's listener (on the main thread, where the answers arrive). */
    private void deliver(int kind, int count) {
        OnCommunityUnreadMessageCountListener community = communityListener;
        OnFAQUnreadMessageCountListener faq = faqListener;
        OnEventNoticeUnreadMessageCountListener eventNotice = eventNoticeListener;
        if (kind == COMMUNITY && community != null) {
            community.onUnreadMessageCountReceived(count);
        } else if (kind == FAQ && faq != null) {
            faq.onUnreadMessageCountReceived(count);
        } else if (kind == EVENT_NOTICE && eventNotice != null) {
            eventNotice.onUnreadMessageCountReceived(count);
        }
    }
}
