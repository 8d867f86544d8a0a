/*
 * Sets a password for an address that has no account yet, either registering it or binding it to
 * the current account depending on the host type. When the needVerify argument is set the screen
 * also shows a code field, mails a code at once for the passport_bind purpose and runs a 60-second
 * resend countdown. Sending checks the password, its confirmation, that they match and, if needed,
 * the code, then calls register or bind; on success the activity is finished.
 */
package com.ixriza.sdk.user.email.dialog.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.CountDownButton;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.util.EditTextHelper;

public class NotRegisteredFragment extends BaseEmailFragment {
    private TextView hintView;
    private EditText pwdEdit, pwdConfirmEdit;
    private CheckBox pwdCheckBox, pwdReCheckBox;
    private ImageView pwdClearButton, pwdReClearButton;

    private RelativeLayout vCodeBar;
    private EditText vCodeEdit;
    private CountDownButton countDownButton;
    /**
     * The code bar, code field and countdown button are looked up only when this is true.
     */
    private boolean needVerify;

    @Override
    protected int getContentViewId() {
        return R.layout.ixriza_user_email_not_registered;
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        // Called by the base class only when arguments exist; Bundle.getBoolean gives false when
        // the key is absent, so needVerify stays false without it.
        needVerify = bundle.getBoolean("need_verify");
    }

    @Override
    protected void initView(View view) {
        hintView = view.findViewById(R.id.tv_hint);
        pwdEdit = view.findViewById(R.id.etPwd);
        pwdConfirmEdit = view.findViewById(R.id.etPwdConfirm);
        pwdCheckBox = view.findViewById(R.id.cb_pwd);
        // Each password field gets its own show/hide toggle and clear button.
        EditTextHelper.bindPasswordToggle(pwdEdit, pwdCheckBox);

        pwdClearButton = view.findViewById(R.id.iv_del);
        EditTextHelper.bindClearButton(pwdEdit, pwdClearButton);

        pwdReCheckBox = view.findViewById(R.id.cb_pwd_re);
        EditTextHelper.bindPasswordToggle(pwdConfirmEdit, pwdReCheckBox);

        pwdReClearButton = view.findViewById(R.id.iv_del_re);
        EditTextHelper.bindClearButton(pwdConfirmEdit, pwdReClearButton);

        if (needVerify) {
            // The hint names the target address; email comes from the base class arguments.
            hintView.setText(StringUtil.documentReplace(getString(R.string.sdk_uc_code_hint), email));
            vCodeBar = view.findViewById(R.id.rlVCodeBar);
            vCodeBar.setVisibility(View.VISIBLE);
            vCodeEdit = view.findViewById(R.id.etVCode);
            countDownButton = view.findViewById(R.id.btnCountDown);

            final String resendText = getString(R.string.sdk_resend_linkbutton);
            countDownButton.setCountDownSecs(60);
            countDownButton.setAction(new CountDownButton.Action() {
                @Override
                public void onFinish() {
                    countDownButton.setText(resendText);
                }

                @Override
                public CharSequence format(long millisUntilFinished) {
                    // Worked count: with 45000 ms left the button reads the resend text followed
                    // by (45); when time runs out it shows the resend text alone.
                    return resendText + "(" + (millisUntilFinished / 1000) + ")";
                }
            });
            countDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendVerifyCode();
                }
            });
            // The first code is requested as soon as the view is built, without a tap.
            sendVerifyCode();
        } else {
            hintView.setText(StringUtil.documentReplace(getString(R.string.sdk_uc_set_pwd_hint), email));
        }
    }

    private void startCountDown() {
        countDownButton.start();
    }

    private void sendVerifyCode() {

        // The countdown starts only after a code is sent; a failed send does not start it.
        EmailManager.getInstance().sendVerifyCodeToEmailV5(getActivity(), email, "passport_bind", new UserApiActionCallback() {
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
        String pwd = pwdEdit.getText().toString();
        String repwd = pwdConfirmEdit.getText().toString();
        // The checks run in order and stop at the first failure: password, confirmation, then
        // equality.
        boolean isPasswordOK = CheckUtil.checkPassword(getContext(), pwd);
        if (!isPasswordOK) {
            return;
        }
        boolean isRePasswordOK = CheckUtil.checkRePassword(getContext(), repwd);
        if (!isRePasswordOK) {
            return;
        }
        boolean isPasswordEqualsder = CheckUtil.isPasswordEquals(getContext(), pwd, repwd);
        if (!isPasswordEqualsder) {
            return;
        }

        // 类型 1 为注册, 其余为绑定
        if (needVerify) {
            // vCodeEdit exists only on this branch, matching where initView looked it up.
            String vCode = vCodeEdit.getText().toString();
            int checkPwdResult = CheckUtil.checkSecurityPwdVerifyCode(getContext(), vCode);
            // Only a result of 1 counts as a valid code.
            if (checkPwdResult != 1) {
                return;
            }
            if (host.getType() == 1) {
                registerAccount(pwd, vCode);
            } else {
                bindAccount(pwd, vCode);
            }
        } else {
            if (host.getType() == 1) {
                // Without verification an empty code is sent.
                registerAccount(pwd, "");
            } else {
                bindAccount(pwd, "");
            }
        }
    }

    private void registerAccount(String loginPwd, String securityPwd) {
        // Same pattern as binding: busy from onStart to onComplete, and the activity is finished
        // on success, here without a toast.
        EmailManager.getInstance().registerWithEmail(getActivity(), email, loginPwd, securityPwd, new UserApiActionCallback() {
            @Override
            public void onStart() {
                super.onStart();
                sendButton.start();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                sendButton.stop();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                getActivity().finish();
            }
        });
    }

    private void bindAccount(String losingPwd, String securityPwd) {

        EmailManager.getInstance().bindWithEmail(getActivity(), email, losingPwd, securityPwd, new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                // The toast takes the application context, and the activity is finished on the
                // next line.
                ToastUtil.showToastShort(getActivity().getApplicationContext(), StringUtil.documentReplace(getString(R.string.sdk_uc_bind_email_suc), email));
                getActivity().finish();
            }

            @Override
            public void onStart() {
                super.onStart();
                sendButton.start();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                sendButton.stop();
            }
        });
    }
}
