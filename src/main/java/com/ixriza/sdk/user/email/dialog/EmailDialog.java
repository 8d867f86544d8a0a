/*
 * Entry activity for email registration, binding, login and account switching, reached through its
 * ARouter route path. It reads the operation code from the TYPE extra and places the matching
 * first fragment on a fresh start. It then sets a title for each of the four known codes.
 */
package com.ixriza.sdk.user.email.dialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.dialog.fragment.EmailInputFragment;
import com.ixriza.sdk.user.email.dialog.fragment.LoginFragment;
import com.ixriza.sdk.user.email.dialog.fragment.SwitchFragment;

@Route(path = "/omt_sdk_account_email/email/entry")
public class EmailDialog extends BaseDialogActivity {
    /**
     * Operation codes carried in the TYPE extra and exposed through getType.
     */
    public static final int REGISTER = 1;
    public static final int BIND = 2;
    public static final int LOGIN = 3;
    public static final int SWITCH = 4;
    public static final String NEED_VERIFY = "need_verify";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extra the current value 0 is kept, which matches none of the codes. The email
        // input fragment is shown and the title is left as the layout has it.
        opType = getIntent().getIntExtra(TYPE, opType);

        // The first fragment is added without addToBackStack, so back from it finishes the
        // activity. A recreated page keeps the fragments that its fragment manager restored.
        if (savedInstanceState == null) {
            Fragment fragment;
            if (opType == SWITCH) {
                fragment = findOrCreateFragment("switchFragment", SwitchFragment.class);
                fragmentManager.beginTransaction()
                        .add(R.id.container, fragment, "switchFragment")
                        .commit();
            } else {
                // LOGIN shows the login fragment; REGISTER, BIND and any other code share the
                // email input fragment.
                if (opType == LOGIN) {
                    fragment = findOrCreateFragment("loginFragment", LoginFragment.class);
                    fragmentManager.beginTransaction()
                            .add(R.id.container, fragment, "loginFragment")
                            .commit();
                } else {
                    fragment = findOrCreateFragment("emailInputFragment", EmailInputFragment.class);
                    fragmentManager.beginTransaction()
                            .add(R.id.container, fragment, "emailInputFragment")
                            .commit();
                }
            }
        }

        // Runs on every creation, including recreation, because the title view is rebuilt with the
        // layout while the fragments are restored by the manager.
        switch (opType) {
            case REGISTER:
                setTitleText(getString(R.string.sdk_uc_reg_email_title));
                break;
            case BIND:
                setTitleText(getString(R.string.sdk_bind_account_for_email_title));
                break;
            case LOGIN:
                setTitleText(getString(R.string.sdk_login_view_title));
                break;
            case SWITCH:
                setTitleText(getString(R.string.sdk_switch_account_for_email_title));
                break;
        }
    }
}
