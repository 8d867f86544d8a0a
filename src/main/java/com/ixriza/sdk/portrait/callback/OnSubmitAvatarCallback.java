/*
 * When taking the picture fails, onError comes alone with ERROR_NO_APP, ERROR_CANCELLED or
 * ERROR_BAD_IMAGE, and onUploading never runs.
 */
package com.ixriza.sdk.portrait.callback;

import com.ixriza.sdk.portrait.entity.SubmitAvatarResp;

/**
 * The end of a capture or pick: onUploading once the picture is taken and sent, then onSuccess or
 * onError (IxriZaAvatar.ERROR_* codes).
 */
public interface OnSubmitAvatarCallback {

    void onSuccess(SubmitAvatarResp submitAvatarResp);

    void onError(int errorCode);

    void onUploading();
}
