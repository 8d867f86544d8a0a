/*
 * Reset-password screen for the inherited email: the user types a new password twice and a
 * verification code. On opening, a 60-second countdown starts on the resend button. A tap on that
 * button asks EmailManager to mail a new code tagged "reset_pwd", and the countdown restarts only
 * when that request succeeds. sendRequest checks both passwords and the code in one CheckUtil
 * call, then calls resetEmailPassword; its callback runs the send button's busy state and closes
 * the host on success.
 */
package com.ixriza.sdk.user.email.dialog.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.CountDownButton;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.util.EditTextHelper;

public class ResetPasswordFragment extends BaseEmailFragment {
    private TextView hintView;
    private EditText passwordEdit;
    private EditText confirmPwdEdit;
    private EditText verifyCodeEdit;
    private CountDownButton countDownButton;
    private CheckBox pwdCheckBox;
    private ImageView clearPwdView;
    private CheckBox confirmPwdCheckBox;
    private ImageView clearConfirmView;

    @Override
    protected int getContentViewId() {
        return R.layout.ixriza_user_email_reset_pwd;
    }

    @Override
    protected void initView(View view) {
        hintView = view.findViewById(R.id.tv_hint);
        hintView.setText(StringUtil.documentReplace(getString(R.string.sdk_uc_code_hint), email));

        passwordEdit = view.findViewById(R.id.etPwd);
        confirmPwdEdit = view.findViewById(R.id.etPwdConfirm);
        pwdCheckBox = view.findViewById(R.id.cb_pwd);
        EditTextHelper.bindPasswordToggle(passwordEdit, pwdCheckBox);
        confirmPwdCheckBox = view.findViewById(R.id.cb_pwd_re);
        EditTextHelper.bindPasswordToggle(confirmPwdEdit, confirmPwdCheckBox);
        clearPwdView = view.findViewById(R.id.iv_del);
        EditTextHelper.bindClearButton(passwordEdit, clearPwdView);
        clearConfirmView = view.findViewById(R.id.iv_del_re);
        EditTextHelper.bindClearButton(confirmPwdEdit, clearConfirmView);

        verifyCodeEdit = view.findViewById(R.id.etVCode);

        countDownButton = view.findViewById(R.id.btnCountDown);
        // The countdown length is 60 seconds, and format below receives the remaining time in
        // milliseconds.
        countDownButton.setCountDownSecs(60);
        final String resendText = getString(R.string.sdk_resend_linkbutton);
        countDownButton.setAction(new CountDownButton.Action() {
            @Override
            public void onFinish() {
                // When the countdown ends, the label falls back to the plain resend text with no
                // number.
                countDownButton.setText(resendText);
            }

            @Override
            public CharSequence format(long time) {
                // The long division truncates to whole seconds, so 45999 ms shows as the resend
                // text followed by "(45)".
                return resendText + "(" + time / 1000 + ")";
            }
        });
        countDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerifyCode();
            }
        });
        // The button is put into its countdown state as soon as the view is built, before any tap.
        startCountDown();
    }

    private void startCountDown() {
        countDownButton.start();
    }

    private void sendVerifyCode() {
        // Only onSuccess is overridden, and it calls super first; if sending fails, the countdown
        // is not restarted.
        EmailManager.getInstance().sendVerifyCodeToEmailV5(getActivity(), email, "reset_pwd", new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                startCountDown();
            }
        });
    }

    @Override
    protected void sendRequest() {
        AppUtil.closeInputMethod(getActivity().getWindow().getDecorView());
        String newPassword = passwordEdit.getText().toString();
        String confirmPassword = confirmPwdEdit.getText().toString();
        final String verifyCode = verifyCodeEdit.getText().toString();
        // The two passwords and the code are validated together, and resetEmailPassword is called
        // only when the check returns true.
        if (CheckUtil.checkVerifyCode(getContext(), newPassword, confirmPassword, verifyCode)) {
            EmailManager.getInstance().resetEmailPassword(getActivity(), email, verifyCode, newPassword, new UserApiActionCallback() {
                @Override
                public void onSuccess() {
                    // On success only the host is finished, and no toast is shown here.
                    host.finish();
                }

                @Override
                public void onComplete() {
                    sendButton.stop();
                }

                @Override
                public void onStart() {
                    sendButton.start();
                }
            });
        }
    }
}
