/*
 * ARouter provider contract that returns a user id and a session id as strings.
 */
package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface AccountProviderService extends IProvider {
    String getUserId();

    String getSessionId();

}
