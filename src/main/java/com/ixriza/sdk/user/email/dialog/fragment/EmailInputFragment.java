/*
 * First step of the email flow: the user types an address, it is checked locally, then the server
 * is asked whether it is already bound. Depending on the answer and on who is logged in, the
 * screen shows a toast or hands the address to the host to open the registered or not-registered
 * screen, passing along the server's needVerify flag.
 */
package com.ixriza.sdk.user.email.dialog.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.email.CheckEmailCallback;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.dialog.EmailDialog;

public class EmailInputFragment extends BaseEmailFragment {
    private EditText emailEdit;
    private TextView hintView;

    @Override
    protected int getContentViewId() {
        return R.layout.ixriza_user_email_input;
    }

    @Override
    protected void initView(View view) {
        emailEdit = view.findViewById(R.id.etEmail);
        hintView = view.findViewById(R.id.tv_hint);

        // Any type other than 1 or 2 keeps whatever hint the layout defines.
        int type = host.getType();
        // 1: 注册, 2: 绑定
        switch (type) {
            case 1:
                hintView.setText(getString(R.string.sdk_uc_reg_email_hint));
                break;
            case 2:
                hintView.setText(getString(R.string.sdk_uc_bind_email_input_hint));
                break;
            default:
                break;
        }
    }

    @Override
    protected void sendRequest() {
        AppUtil.closeInputMethod(getActivity().getWindow().getDecorView());
        // Local copy of the typed text; it shadows the email field read from the arguments.
        final String email = emailEdit.getText().toString();
        // Nothing is sent when the local check fails.
        boolean isEmailOk = CheckUtil.checkEmail(getActivity(), email);
        if (isEmailOk) {
            EmailManager.getInstance().checkEmail(
                    getActivity(), email, new CheckEmailCallback() {
                        @Override
                        protected void onSuccess(boolean emailbinded, boolean binded, boolean needVerify) {
                            // For an already bound address, an EmailDialog host with opType 1 only
                            // gets the registered toast; otherwise binded decides between a toast
                            // and the next steps.
                            if (emailbinded) {
                                if (host instanceof EmailDialog && ((EmailDialog) host).opType == 1) {
                                    ToastUtil.showToast(getActivity(), getString(R.string.sdk_hint_reg_email_registered), Toast.LENGTH_LONG);
                                } else {
                                    if (binded) {
                                        //当前账号已经绑定邮箱
                                        ToastUtil.showToast(getActivity(), getString(R.string.sdk_hint_reg_email_registered), Toast.LENGTH_LONG);
                                    } else {
                                        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
                                        // Only with no logged-in account or a guest one is the
                                        // user sent on to the registered screen; a full account
                                        // gets the email-in-use toast.
                                        if (accountInfo == null || accountInfo.isGuest()) {
                                            host.openRegistered(email);
                                        } else {
                                            ToastUtil.showToast(getActivity(), getString(R.string.sdk_email_has_been_used_message), Toast.LENGTH_LONG);
                                        }
                                    }
                                }
                            } else {
                                // For an unbound address, the server's needVerify tells the next
                                // screen whether a code is required.
                                host.openNotRegistered(email, needVerify);
                            }
                        }
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The send button's busy state spans the request, from onStart to
                            // onComplete.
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
}
