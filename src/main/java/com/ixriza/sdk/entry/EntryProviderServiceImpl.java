/*
 * Service registered under an ARouter path that saves the context passed to init and uses it to
 * start the third-party login screen. init must run before openThirdPartyLoginActivity, or the
 * launcher receives a null context.
 */
package com.ixriza.sdk.entry;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

import com.ixriza.sdk.entry.activity.ActivityLauncher;
import com.ixriza.sdk.service.provider.EntryProviderService;
import com.ixriza.sdk.service.provider.RouterPathConstants;

@Route(path = RouterPathConstants.Entry.ACTION)
public class EntryProviderServiceImpl implements EntryProviderService {
    private Context context;

    @Override
    public void openThirdPartyLoginActivity(boolean isVisitor) {
        ActivityLauncher.startThirdPartyLogin(context, isVisitor);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

}
