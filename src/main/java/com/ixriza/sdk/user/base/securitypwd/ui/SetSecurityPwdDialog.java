/*
 * Shows the dialog that sets a new security password, typed twice. submitSetPwd hides the keyboard
 * and checks both entries with CheckUtil. Only on a result of 1 does it send the first entry to
 * SecurityPwdManager.setSecurityPwd, while the confirm button shows its running state. The second
 * entry is used only by the local check.
 */
package com.ixriza.sdk.user.base.securitypwd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ViewUtil;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;

public class SetSecurityPwdDialog extends BaseDialog {

    public static SetSecurityPwdDialog create(Activity activity) {
        return new SetSecurityPwdDialog(activity);
    }


    private EditText securityPwdInput;
    private EditText rePwdInput;

    private SendButton confirmButton;

    private SetSecurityPwdDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_set_security_pwd;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        TextView title = findViewById(R.id.title);
        title.setText(activity.getString(R.string.sdk_set_security_pwd_title));
        securityPwdInput = findViewById(R.id.security_pwd);
        // Copy and paste are blocked on both fields, so the password and its repeat must each be
        // typed by hand.
        ViewUtil.disableCopyAndPaste(securityPwdInput);
        rePwdInput = findViewById(R.id.re_security_pwd);
        ViewUtil.disableCopyAndPaste(rePwdInput);
        confirmButton = findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSetPwd();
            }
        });
        // Not cancelable; only the close icon or a successful set dismisses the dialog.
        setCancelable(false);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    private void submitSetPwd() {
        if (getWindow() != null && getWindow().getDecorView() != null) {
            AppUtil.closeInputMethod(getWindow().getDecorView());
        }
        String pwd = securityPwdInput.getText().toString();
        String rePwd = rePwdInput.getText().toString();
        // A result of 1 submits. -1 and -2 are reported with codes 1 and 2, and any other value
        // returns without a request or a report.
        int result = CheckUtil.checkSetSecurityPassword(getContext(), pwd, rePwd);
        if (result == 1) {
            // Dismisses only in onSuccess. onStart starts the button's running state and
            // onComplete stops it, so the typed values stay in place when the request does not
            // succeed.
            SecurityPwdManager.getInstance().setSecurityPwd(activity, pwd, new UserApiActionCallback() {

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    dismiss();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    confirmButton.stop();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    confirmButton.start();
                }
            });

        } else if (result == -1) {
            UserEventReportManager.getInstance().logSecurityCodeSetByClient(1);
        } else if (result == -2) {
            UserEventReportManager.getInstance().logSecurityCodeSetByClient(2);
        }
    }

}
