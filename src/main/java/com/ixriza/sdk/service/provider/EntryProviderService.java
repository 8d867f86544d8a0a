/*
 * An ARouter provider contract through which other modules open the third-party login screen
 * without depending on it.
 */
package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface EntryProviderService extends IProvider {

    /**
     * Opens the forced third-party login window; skipFromLogin lets back reopen email login.
     */
    void openThirdPartyLoginActivity(boolean skipFromLogin);
}
