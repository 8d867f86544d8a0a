/*
 * Hooks called around login: before a request, on remote success or failure, and when a stored
 * session fails verification.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.AccountInfo;

public interface IUserInstance {
    void onBeforeLogin();

    void onRemoteLoginSuccess(AccountInfo accountInfo);

    void onRemoteLoginFailed();

    void onRemoteVerifySessionIdFailed(String oldSessionId);
}
