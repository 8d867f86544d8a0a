/*
 * Adds one end-of-flow event to ShareCallback, carrying the platform name and the ShareInfo that
 * was shared.
 */
package com.ixriza.sdk.callback.share;

import com.ixriza.sdk.callback.share.bean.ShareInfo;

/**
 * A ShareCallback that is also told when the share flow ends, for platforms that give no result
 * (WhatsApp).
 */
public interface InnerShareCallback extends ShareCallback {

    void onShareFinish(String sharePlatform, ShareInfo shareInfo);
}
