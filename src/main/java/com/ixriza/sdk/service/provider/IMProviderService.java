/*
 * An ARouter provider contract for the IM module. The init callback goes on receiving events after
 * connecting, and push hands IM pushes over as raw data.
 */
package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ixriza.sdk.callback.im.IMCallback;

/**
 * The IM module's services to the social pages and to push, looked up through ARouter.
 */
public interface IMProviderService extends IProvider {

    /**
     * Connects to the IM server; the callback also gets later unread and force-close events.
     */
    void init(IMCallback callback);

    /**
     * Disconnects from the IM server.
     */
    void close();

    /**
     * Opens one conversation; json holds the page's request params.
     */
    void openSingleConversation(String json, IMCallback callback);

    /**
     * Opens the list of all conversations.
     */
    void openAllConversations();

    /**
     * Hands an IM push's data to the IM module.
     */
    void push(String data);
}
