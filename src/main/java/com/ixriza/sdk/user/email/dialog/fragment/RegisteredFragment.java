/*
 * Screen for the inherited email: it takes a password and either logs in with that email or binds
 * it, depending on the host's type. initView shows the email in the hint, wires the password
 * visibility toggle and clear button, and makes the forgot-password link swap this screen for the
 * reset-password dialog of the same email. sendRequest hides the keyboard, checks the password
 * with CheckUtil and calls EmailManager, and the shared callback runs the send button's busy state
 * and closes the activity on success.
 */
package com.ixriza.sdk.user.email.dialog.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.util.EditTextHelper;

public class RegisteredFragment extends BaseEmailFragment {
    private TextView hintView;
    private EditText passwordEdit;
    private CheckBox pwdCheckBox;
    private ImageView clearView;
    private TextView forgetPasswordView;

    @Override
    protected int getContentViewId() {
        return R.layout.ixriza_user_email_registered;
    }

    @Override
    protected void initView(View view) {
        hintView = view.findViewById(R.id.tv_hint);
        // The hint string resource is combined with the email through StringUtil.documentReplace,
        // so the user sees which address the password is for.
        hintView.setText(StringUtil.documentReplace(getString(R.string.sdk_uc_bind_email_hint), email));

        passwordEdit = view.findViewById(R.id.etPwd);
        pwdCheckBox = view.findViewById(R.id.cb_pwd);
        EditTextHelper.bindPasswordToggle(passwordEdit, pwdCheckBox);
        clearView = view.findViewById(R.id.iv_del);
        EditTextHelper.bindClearButton(passwordEdit, clearView);

        forgetPasswordView = view.findViewById(R.id.tvForgetPassword);
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is closed before the next dialog opens, so it does not stay up over
                // it.
                AppUtil.closeInputMethod(getActivity().getWindow().getDecorView());
                EmailManager.getInstance().showResetPwdDialog(getActivity(), email);
                // The host is finished after the reset dialog is shown, so only the new dialog
                // remains.
                host.finish();
            }
        });
    }

    @Override
    protected void sendRequest() {
        AppUtil.closeInputMethod(getActivity().getWindow().getDecorView());
        String password = passwordEdit.getText().toString();
        // CheckUtil gets the activity along with the password, and nothing is sent when it returns
        // false.
        if (CheckUtil.checkPassword(getActivity(), password)) {
            // type 3: login, otherwise bind
            if (host.getType() == 3) {
                EmailManager.getInstance().loginWithEmail(getActivity(), email, password, callback);
            } else {
                EmailManager.getInstance().bindWithEmail(getActivity(), email, password, "", callback);
            }
        }
    }

    /**
     * A single callback serves both login and bind; onStart and onComplete bracket the request
     * with the send button's start and stop.
     */
    private UserApiActionCallback callback = new UserApiActionCallback() {
        @Override
        public void onSuccess() {
            // type 2: bind
            if (host.getType() == 2) {
                // The toast uses the application context because the activity is finished right
                // after it.
                ToastUtil.showToastShort(getActivity().getApplicationContext(), StringUtil.documentReplace(getString(R.string.sdk_uc_bind_email_suc), email));
            }
            getActivity().finish();
        }

        @Override
        public void onComplete() {
            sendButton.stop();
        }

        @Override
        public void onStart() {
            sendButton.start();
        }
    };
}
