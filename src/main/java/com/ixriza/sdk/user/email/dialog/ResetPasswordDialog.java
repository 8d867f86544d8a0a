/*
 * Activity for resetting an email account password, reached through its route path; it shows a
 * forget-password fragment under the shared title bar. The email extra, null when absent, is
 * handed to that fragment as its argument.
 */
package com.ixriza.sdk.user.email.dialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;

import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.dialog.fragment.ForgetEmailPasswordFragment;

@Route(path = "/omt_sdk_account_email/email/reset_pwd")
public class ResetPasswordDialog extends BaseDialogActivity {

    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            email = getIntent().getStringExtra("email");
        }

        // A new fragment is built only on first creation; after recreation the restored
        // instance is kept.
        if (savedInstanceState == null) {
            // Placed with add and no back-stack entry, so back from this screen finishes the
            // activity.
            ForgetEmailPasswordFragment fragment = new ForgetEmailPasswordFragment();
            Bundle args = new Bundle();
            args.putString("email", email);
            fragment.setArguments(args);
            fragmentManager.beginTransaction()
                    .add(R.id.container, fragment, "forgetEmailPasswordFragment")
                    .commit();
        }

        setTitleText(getString(R.string.sdk_reset_password_title));
    }
}
