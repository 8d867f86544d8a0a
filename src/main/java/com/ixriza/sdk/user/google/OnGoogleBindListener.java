/*
 * A bind attempt ends in one of two calls: success with a user info object, or failure with no
 * detail.
 */
package com.ixriza.sdk.user.google;

import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

/**
 * Outcome of binding a Google Play Games account to the logged-in user.
 */
public interface OnGoogleBindListener {
    void onBindSuccess(IxriZaUserInfo userInfo);

    void onBindFailed();
}
