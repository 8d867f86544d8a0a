/*
 * Gives IUserInstance empty default hooks, so subclasses override only the login events they need.
 * It also adds helpers that forward login and register reports to ReportProvider and pass a game
 * reload request to the LoginManager singleton.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.user.base.model.AccountInfo;

/**
 * <p>description: User实例的抽象基类</p>
 */

public abstract class AbstractUserInstance implements IUserInstance {
    @Override
    public void onBeforeLogin() {
    }

    @Override
    public void onRemoteLoginSuccess(AccountInfo accountInfo) {
    }

    @Override
    public void onRemoteLoginFailed() {
    }

    @Override
    public void onRemoteVerifySessionIdFailed(String oldSessionId) {
    }

    public void reportLogin() {
        ReportProvider.reportLogin();
    }

    public void reportRegister() {
        ReportProvider.reportRegister();
    }

    public void handleReloadGame() {
        LoginManager.getInstance().handleGameReload();
    }
}
