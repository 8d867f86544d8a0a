/*
 * Dialog asking the user to confirm the email to verify, prefilled from the logged-in account's
 * name. Pressing done validates the address and sends it through EmailManager. The done button
 * shows busy from the request's start to its completion, and the dialog closes on success. A
 * question icon opens a FAQ entry, and back presses or outside taps do not close the dialog.
 */
package com.ixriza.sdk.user.email.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;

public class VerifyEmailDialog extends BaseDialog {

    private EditText emailInput;

    private SendButton doneButton;

    private ImageView verifyQuestionView;

    public static VerifyEmailDialog create(Activity activity) {
        return new VerifyEmailDialog(activity);
    }

    private VerifyEmailDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_user_verify_email;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        TextView titleView = findViewById(R.id.ivTitle);

        titleView.setText(activity.getString(R.string.sdk_email_verification_title));

        emailInput = findViewById(R.id.etEmail);

        AccountInfo loginedAccount = AccountManager.getInstance().getLoginedAccount();
        // With no logged-in account the field starts empty instead of failing on a null account.
        String email = loginedAccount == null ? "" : loginedAccount.getName();
        emailInput.setText(email);

        doneButton = findViewById(R.id.btnDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard only when a decor view exists to take it from.
                if (getWindow() != null && getWindow().getDecorView() != null) {
                    AppUtil.closeInputMethod(getWindow().getDecorView());
                }
                // The current field text is read at click time, so an edited address replaces the
                // prefilled one.
                String email = emailInput.getText().toString();
                // Nothing is sent when CheckUtil rejects the address, and the button stays idle.
                if (CheckUtil.checkEmail(getContext(), email)) {
                    EmailManager.getInstance().verifyEmail(activity, email, new UserApiActionCallback() {

                        @Override
                        public void onSuccess() {
                            dismiss();
                        }

                        @Override
                        public void onComplete() {
                            // Start and complete bracket the busy state on the button; success
                            // also closes the dialog.
                            doneButton.stop();
                        }

                        @Override
                        public void onStart() {
                            doneButton.start();
                        }
                    });
                }
            }
        });

        verifyQuestionView = findViewById(R.id.verify_question);
        verifyQuestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed FAQ question by its id through SocialProvider.
                SocialProvider.openFaqQuestion("100");
            }
        });

        // Turns off dismissal by back press and outside taps, leaving the close icon and a
        // successful request.
        setCancelable(false);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
