/*
 * Shows the dialog that asks for the current security password and verifies it through
 * SecurityPwdManager.verifySecurityPwd. A local CheckUtil check runs first, and only a result of 1
 * leads to the request, during which the confirm button shows its running state. An underlined
 * link lets the user leave verification and move to CloseSecurityPwdDialog; the click is logged
 * before that dialog opens.
 */
package com.ixriza.sdk.user.base.securitypwd.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;

public class VerifySecurityPwdDialog extends BaseDialog {

    public static VerifySecurityPwdDialog create(Activity activity) {
        return new VerifySecurityPwdDialog(activity);
    }


    private EditText securityPwdInput;
    private TextView closeOptionView;
    private SendButton confirmButton;

    private VerifySecurityPwdDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_verify_security_pwd;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        TextView title = findViewById(R.id.title);
        title.setText(activity.getString(R.string.sdk_verify_security_pwd_title));
        securityPwdInput = findViewById(R.id.security_pwd);
        closeOptionView = findViewById(R.id.close_security_pwd);
        // Underlined so the option reads as a link.
        closeOptionView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        confirmButton = findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitVerify();
            }
        });
        closeOptionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs the click with the screen and action names before the close dialog opens.
                UserEventReportManager.getInstance().logSecurityCodeClick("securitycodeVerify", "close");
                CloseSecurityPwdDialog dialog = CloseSecurityPwdDialog.create(activity);
                // Opens the close dialog, then dismisses this one.
                dialog.show();
                dismiss();
            }
        });
        // Not cancelable; the dialog closes only through the close icon, the close link or a
        // successful check.
        setCancelable(false);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void submitVerify() {
        if (getWindow() != null && getWindow().getDecorView() != null) {
            AppUtil.closeInputMethod(getWindow().getDecorView());
        }
        String securityPwd = securityPwdInput.getText().toString();
        // Same check the close dialog uses. -1 is reported with code 1, and other values besides 1
        // return without a request.
        int result = CheckUtil.checkVerifySecurityPassword(getContext(), securityPwd);
        if (result == 1) {
            // Only onSuccess dismisses, so after a failed check the typed password stays in place
            // for another attempt. The button runs from onStart to onComplete.
            SecurityPwdManager.getInstance().verifySecurityPwd(activity, securityPwd, new UserApiActionCallback() {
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
            UserEventReportManager.getInstance().logSecurityCodeVerifyByClient(1);
        }
    }

}
