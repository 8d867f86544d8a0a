/*
 * Callback that gives the fetched messages on success, or an integer error code.
 */
package com.ixriza.im.client.remote;

import com.ixriza.im.client.message.Message;

import java.util.List;

public interface GetRemoteMessageCallback {
    void onSuccess(List<Message> messages);

    void onFail(int errorCode);
}
