/*
 * Forgot-password screen: it prefills the address passed in, checks the typed one, and asks the
 * server to mail a code for the reset_pwd purpose. Once the code is sent a tip dialog confirms it,
 * and its OK button makes the host open the reset-password screen for that address.
 */
package com.ixriza.sdk.user.email.dialog.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.TipDialog;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;

public class ForgetEmailPasswordFragment extends BaseEmailFragment {
    private EditText emailEdit;

    @Override
    protected int getContentViewId() {
        return R.layout.ixriza_user_email_password_forget;
    }

    @Override
    protected void initView(View view) {
        emailEdit = view.findViewById(R.id.etEmail);
        // An empty or missing argument leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(email)) {
            emailEdit.setText(email);
        }
    }

    @Override
    protected void sendRequest() {
        AppUtil.closeInputMethod(getActivity().getWindow().getDecorView());
        // The typed text, not the argument, is what is sent and later passed to openResetPwd.
        final String email = emailEdit.getText().toString();
        boolean isEmailOk = CheckUtil.checkEmail(getContext(), email);
        if (isEmailOk) {
            EmailManager.getInstance().sendVerifyCodeToEmailV5(getActivity(), email, "reset_pwd",new UserApiActionCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The send button shows busy from onStart until onComplete.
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

                    // Touching outside cannot dismiss this dialog; the OK button is what moves on
                    // to the reset screen.
                    new TipDialog.Builder(getActivity())
                            .setMessage(R.string.sdk_verification_code_has_been_sent_message)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton(R.string.sdk_ok_button, new TipDialog.OnPositiveButtonClickListener() {
                                @Override
                                public void onClick(View view) {
                                    host.openResetPwd(email);
                                }
                            })
                            .show();
                }
            });
        }
    }
}
