/*
 * Shared HTTP result observer for requests whose response carries an account. On success it parses
 * the body and stores the account through AccountManager.updateAccount. For a normal user with an
 * id, it then triggers a security-password status fetch. Finally it passes the stored result to
 * the subclass through onParseAccountSuccess. Subclasses may override the parsing step through
 * onGetServerReturnedAccount.
 */
package com.ixriza.sdk.user.base.http;

import android.text.TextUtils;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

/**
 * <p> For SDK user module login auto login register etc. to provide same account parse action. </p>
 */
public abstract class UserAccountSubscriber extends SdkHttpResultObserver {

    public UserAccountSubscriber() {
        super();
    }

    public UserAccountSubscriber(boolean showToast) {
        super(showToast);
    }

    @Override
    protected boolean handleNetworkUnavailableError(Throwable e) {
        // The no-response toast appears only when this observer was built with toasts enabled, and
        // it is shown before the base handling runs.
        if (isShowToast()) {
            ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_no_response));
        }
        return super.handleNetworkUnavailableError(e);
    }

    @Override
    public void onSuccess(String response) throws Exception {
        AccountInfo accountInfo = onGetServerReturnedAccount(response);

        // A failed parse is raised as an exception, so onParseAccountSuccess is never reached
        // without a parsed account.
        if (accountInfo == null) {
            throw new Exception("Server returned account info is null.");
        }

        AccountInfo result = AccountManager.getInstance().updateAccount(accountInfo);

        // The fetch runs only when updateAccount returns a normal user with a non-empty id. Guests
        // and null results skip it, but onParseAccountSuccess still runs and may receive null.
        if(result != null && result.isNormalUser() && !TextUtils.isEmpty(result.getUserId())){
            SecurityPwdManager.getInstance().fetchSecurityPwdStatusFromServer();
        }

        onParseAccountSuccess(result);
    }

    protected AccountInfo onGetServerReturnedAccount(String response) {
        return AccountInfo.parseAccountInfo(response);
    }

    protected abstract void onParseAccountSuccess(AccountInfo accountInfo);

}
