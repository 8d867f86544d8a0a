package com.ixriza.im.chat;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.IChatInitCallback;
import com.ixriza.im.game.MessagePreviewManager;

/**
 * Sets the chat up once per process: the client's context, the server-event handler (TopicManager),
 * the message dispatcher and the game's chat preview, then tells the caller.
 */
public class UIKit {

    public static boolean isInit = false;

    private static Application application;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void init(Application app, IChatInitCallback callback) {
        application = app;
        ChatManager.init(app);
        TopicManager.getInstance().setAddChatManagerListener();
        ConversationHandlerDispatcher.INSTANCE.init();
        MessagePreviewManager.getInstance().start();
        if (callback != null) {
            callback.onComplete();
        }
    }

    public static Application getApplication() {
        return application;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
