/*
 * Follows one outgoing Message: its saved time, upload progress, the remote media URL, and success
 * or failure with an error code.
 */
package com.ixriza.im.client.remote;

import com.ixriza.im.client.message.Message;

public interface OnSendMessageListener {
    void onSendSuccess(Message message);

    void onSendFail(Message message, int errorCode);

    void onSendPrepare(Message message, long savedTime);

    void onProgress(Message message, long uploaded, long total);

    void onMediaUpload(Message message, String remoteUrl);
}
