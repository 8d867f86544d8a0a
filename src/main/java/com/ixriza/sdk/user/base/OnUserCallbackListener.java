/*
 * Callbacks the game implements to learn of login success or failure, reloads, binding results and
 * user-info changes; status code 1 marks a changed password.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

/**
 * <p>description: 游戏侧回调接口</p>
 */

public interface OnUserCallbackListener {
    int USER_INFO_CHANGED_STATUS_CODE_PASSWORD_CHANGED = 1;

    void onUserInfoChanged(int userInfoChangedStatus, IxriZaUserInfo ixriZaUserInfo);

    void onUserLoginSuccess(IxriZaUserInfo ixriZaUserInfo);

    void onUserLoginFailed();

    void onUserReload();

    void onUserBound(int statusCode);
}
