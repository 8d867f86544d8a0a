/*
 * Parses a successful server response into an AccountInfo and passes it to the subclass.
 */
package com.ixriza.sdk.user.email.http;

import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.model.AccountInfo;

public abstract class CheckEmailSubscriber extends UserAccountSubscriber {
    public CheckEmailSubscriber() {
        super();
    }

    public CheckEmailSubscriber(boolean isNetworkRequest) {
        super(isNetworkRequest);
    }

    @Override
    public void onSuccess(String data) throws Exception {
        AccountInfo info = AccountInfo.parseAccountInfo(data);
        if (info != null) {
            onParseAccountSuccess(info);
        } else {
            // A response that parses to null is thrown as an exception instead of being passed on.
            // Subclasses therefore only ever receive non-null account info.
            throw new Exception("Server returned account info is null.");
        }
    }

    @Override
    protected abstract void onParseAccountSuccess(AccountInfo accountInfo);

}
