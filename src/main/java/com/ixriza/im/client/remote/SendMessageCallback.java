/*
 * Reports the same send steps as OnSendMessageListener, but with bare ids and times instead of the
 * Message.
 */
package com.ixriza.im.client.remote;

public interface SendMessageCallback {
    void onSuccess(long messageUid, long timestamp);

    void onFail(int errorCode);

    void onPrepare(long messageId, long savedTime);
}
