/*
 * Exactly one method runs per request; errorCode is ERROR_NETWORK or ERROR_SERVER.
 */
package com.ixriza.sdk.portrait.callback;

import com.ixriza.sdk.portrait.entity.GetLatestAvatarInfoResp;

/**
 * The review state of the player's latest uploaded avatar.
 */
public interface GetLatestAvatarInfoCallback {

    void onSuccess(GetLatestAvatarInfoResp getLatestAvatarInfoResp);

    void onError(int errorCode);
}
