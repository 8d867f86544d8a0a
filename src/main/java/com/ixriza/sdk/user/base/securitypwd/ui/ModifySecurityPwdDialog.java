/*
 * Shows the dialog that changes the security password. The user types the old password, then the
 * new one twice. modify hides the keyboard and validates all three entries with CheckUtil. Only
 * when the check returns 1 does it send the old and new values to
 * SecurityPwdManager.modifySecurityPwd; the re-typed value is used only by the local check.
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

public class ModifySecurityPwdDialog extends BaseDialog {

    public static ModifySecurityPwdDialog create(Activity activity) {
        return new ModifySecurityPwdDialog(activity);
    }


    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText rePwdInput;

    private SendButton confirmButton;

    private ModifySecurityPwdDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_modify_security_pwd;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        TextView title = findViewById(R.id.title);
        title.setText(activity.getString(R.string.sdk_modify_security_pwd_title));
        oldPwdInput = findViewById(R.id.old_security_pwd);
        newPwdInput = findViewById(R.id.new_security_pwd);
        // Copy and paste are blocked on the two new-password fields, so the new value must be
        // typed both times; the old-password field keeps them.
        ViewUtil.disableCopyAndPaste(newPwdInput);
        rePwdInput = findViewById(R.id.re_security_pwd);
        ViewUtil.disableCopyAndPaste(rePwdInput);
        confirmButton = findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                modify();
            }
        });
        // Not cancelable; the dialog closes only through the close icon or a successful change.
        setCancelable(false);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    /**
     * Public, so a submit can also be started from outside the class, not only from the confirm
     * button.
     */
    public void modify() {
        if (getWindow() != null && getWindow().getDecorView() != null) {
            AppUtil.closeInputMethod(getWindow().getDecorView());
        }
        String oldPwd = oldPwdInput.getText().toString();
        String newPwd = newPwdInput.getText().toString();
        String rePwd = rePwdInput.getText().toString();
        // A result of 1 submits the change. -1 and -2 are reported through
        // logSecurityCodeModifyByClient with codes 1 and 2, and any other value is neither sent
        // nor reported.
        int result = CheckUtil.checkModifySecurityPassword(getContext(), oldPwd, newPwd, rePwd);
        if (result == 1) {
            // The button runs from onStart to onComplete. The dialog dismisses only on success,
            // leaving the fields filled after a failure.
            SecurityPwdManager.getInstance().modifySecurityPwd(activity, oldPwd, newPwd, new UserApiActionCallback() {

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
            UserEventReportManager.getInstance().logSecurityCodeModifyByClient(1);
        } else if (result == -2) {
            UserEventReportManager.getInstance().logSecurityCodeModifyByClient(2);
        }
    }

}
