/*
 * Dialog for changing the email account's password: it reads the current, new and repeated
 * password, validates them, and sends the change through EmailManager. The done button shows
 * progress between the request's start and completion callbacks, and the dialog closes on success.
 * The forgotten-password link replaces this dialog with the reset-password flow, using the
 * logged-in account's email.
 */
package com.ixriza.sdk.user.email.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ViewUtil;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;

public class ModifyEmailPwdDialog extends BaseDialog {

    private EditText passwordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    private SendButton doneButton;

    private TextView forgotPasswordView;

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static ModifyEmailPwdDialog create(Activity activity) {
        return new ModifyEmailPwdDialog(activity);
    }

    private ModifyEmailPwdDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_user_change_password;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        passwordInput = findViewById(R.id.etPassword);

        newPasswordInput = findViewById(R.id.etNewPassword);
        // Copy and paste are blocked on the new and confirmation fields so each must be typed; the
        // current password field keeps them.
        ViewUtil.disableCopyAndPaste(newPasswordInput);

        confirmPasswordInput = findViewById(R.id.etReNewPassword);
        ViewUtil.disableCopyAndPaste(confirmPasswordInput);

        doneButton = findViewById(R.id.btnDone);

        TextView titleView = findViewById(R.id.ivTitle);

        forgotPasswordView = findViewById(R.id.forgot_pwd_tv);
        // Setting both flags underlines the link text and keeps it anti-aliased; passing only the
        // underline flag would clear anti-aliasing.
        forgotPasswordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        titleView.setText(activity.getString(R.string.sdk_change_password_title));

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modify();
            }
        });

        // Back presses and outside taps do not dismiss the dialog; the close icon, the reset link
        // or a successful change do.
        setCancelable(false);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset dialog is opened from the owner activity before this one is dismissed.
                // It uses the account email rather than anything typed here.
                EmailManager.getInstance().showResetPwdDialog(getOwnerActivity(),
                        AccountManager.getInstance().getEmail());

                dismiss();
            }
        });
    }

    public void modify() {
        // The keyboard is hidden only when the dialog has a window and decor view to take it from.
        if (getWindow() != null && getWindow().getDecorView() != null) {
            AppUtil.closeInputMethod(getWindow().getDecorView());
        }
        String password = passwordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        // When CheckUtil rejects the values, nothing is sent and the dialog stays open.
        if (CheckUtil.checkPassword(getContext(), password, newPassword, confirmPassword)) {
            EmailManager.getInstance().modifyEmailPassword(activity, password, newPassword, new UserApiActionCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Each override calls super first, so the base callback behaviour runs before
                    // the button state changes.
                    doneButton.start();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    doneButton.stop();
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    // Qualified so that dismiss targets the dialog rather than the anonymous
                    // callback.
                    ModifyEmailPwdDialog.this.dismiss();
                }
            });
        }
    }
}
