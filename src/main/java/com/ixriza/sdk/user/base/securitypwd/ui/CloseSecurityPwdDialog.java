/*
 * Shows the dialog that turns off the security password once the user types the current one. It
 * also offers two other routes: a link to the email-code dialog, shown only when the logged-in
 * account has an email, and a link to the security-code feedback page opened through
 * SocialProvider. Each route opens its target before dismissing this dialog. Confirming hides the
 * keyboard and checks the typed password with CheckUtil. When the check returns 1, it sends the
 * password through SecurityPwdManager.closeSecurityPwd while the confirm button shows its running
 * state.
 */
package com.ixriza.sdk.user.base.securitypwd.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;

public class CloseSecurityPwdDialog extends BaseDialog {

    public static CloseSecurityPwdDialog create(Activity activity) {
        return new CloseSecurityPwdDialog(activity);
    }


    private EditText securityPwdInput;
    private TextView emailOptionView;
    private TextView serviceOptionView;
    private SendButton confirmButton;

    private CloseSecurityPwdDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_close_security_pwd;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        TextView title = findViewById(R.id.title);
        title.setText(activity.getString(R.string.sdk_close_security_pwd_title));
        // Not cancelable, so the dialog closes only through the close icon, a successful close or
        // one of the two option links.
        setCancelable(false);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        securityPwdInput = findViewById(R.id.security_pwd);
        emailOptionView = findViewById(R.id.close_security_pwd_by_email);
        // Underlines both option texts so they read as links.
        emailOptionView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        serviceOptionView = findViewById(R.id.close_security_pwd_by_service);
        serviceOptionView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        confirmButton = findViewById(R.id.confirm_btn);
        emailOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseSecurityPwdByEmailDialog dialog = CloseSecurityPwdByEmailDialog.create(activity);
                // Shows the email dialog before dismissing this one; the email dialog requests a
                // code as soon as it is created.
                dialog.show();
                dismiss();
            }
        });
        serviceOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialProvider.openSecurityCodeFeedback(activity);
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitClose();
            }
        });

        //Judge whether there is a bound email
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        // With no logged-in account the email is empty. An empty or null email hides the email
        // option, since that route needs an address to send the code to.
        String email = (null != account ? account.getEmail() : "");
        if (TextUtils.isEmpty(email)) {
            emailOptionView.setVisibility(View.GONE);
        } else {
            emailOptionView.setVisibility(View.VISIBLE);
        }
    }

    private void submitClose() {
        if (getWindow() != null && getWindow().getDecorView() != null) {
            AppUtil.closeInputMethod(getWindow().getDecorView());
        }
        String securityPwd = securityPwdInput.getText().toString();

        // Only a result of 1 reaches the server; -1 is reported with code 1, and any other result
        // does nothing here.
        int result = CheckUtil.checkVerifySecurityPassword(getContext(), securityPwd);
        if (result == 1) {
            // onStart and onComplete start and stop the button's running state. Only onSuccess
            // closes the dialog, so a rejected password leaves the input in place for another
            // attempt.
            SecurityPwdManager.getInstance().closeSecurityPwd(activity, securityPwd, new UserApiActionCallback() {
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
            UserEventReportManager.getInstance().logSecurityCodeCloseByClient(1);
        }
    }


}
