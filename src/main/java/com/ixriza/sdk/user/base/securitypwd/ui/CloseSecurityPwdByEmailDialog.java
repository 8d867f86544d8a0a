/*
 * Runs the dialog that turns off the security password with a code mailed to the logged-in
 * account's email address. Opening the dialog requests the code at once. Only when that request
 * succeeds does a 60-second cooldown start, during which the underlined resend link is replaced by
 * a countdown label. A java.util.Timer posts one message per second to a Handler, which calls
 * onCountdownTick on the Handler's thread. resetCountdown stops the timer and restores the link
 * when the cooldown ends or the dialog is dismissed. Confirming checks the typed code locally and
 * sends it to SecurityPwdManager, and the back button returns to CloseSecurityPwdDialog.
 */
package com.ixriza.sdk.user.base.securitypwd.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaLanguage;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class CloseSecurityPwdByEmailDialog extends BaseDialog implements View.OnClickListener {

    public static CloseSecurityPwdByEmailDialog create(Activity activity) {
        return new CloseSecurityPwdByEmailDialog(activity);
    }


    private EditText securityPwdInput;
    private TextView resendEmailView;
    private TextView countdownView;
    private SendButton confirmButton;

    private Button backButton;

    /**
     * Length of the resend cooldown; resetCountdown sets remainingSeconds back to this value.
     */
    private static final int RESEND_COOLDOWN_SECONDS = 60;
    private static final int TICK_INTERVAL_MS = 1000;
    private Timer countDownTimer;
    private Handler timerHandler;

    /**
     * Seconds still to show in the countdown label. It drops by one on each tick, and a tick that
     * finds it at 0 ends the cooldown.
     */
    private int remainingSeconds = RESEND_COOLDOWN_SECONDS;
    /**
     * True only between startCountdown and the next resetCountdown. The handler drops ticks that
     * arrive while it is false, so a message already queued when the cooldown was reset does
     * nothing.
     */
    private boolean counting = false;
    /**
     * Resend label text, read once in onCreateDialog and reused as the prefix of every countdown
     * label.
     */
    private String resendText;
    private static final int MSG_COUNTDOWN_TICK = 1;

    private CloseSecurityPwdByEmailDialog(Activity activity) {
        super(activity);
        // Created here, so the handler is bound to the Looper of the thread that constructs the
        // dialog. Ticks from the Timer's background thread reach the views only through it.
        timerHandler = new CountDownTimerHandler(this);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_close_security_pwd_by_email;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        TextView title = findViewById(R.id.title);
        title.setText(getContext().getString(R.string.sdk_close_security_pwd_title));

        resendText = getContext().getString(R.string.sdk_resend_linkbutton);

        String email = "";
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        if (null != account) {
            email = account.getEmail();
        }
        String text = getContext().getString(R.string.sdk_close_security_pwd_by_email_hint);
        // Puts the account's email into the hint; with no logged-in account the empty default is
        // used.
        text = StringUtil.documentReplace(text, email);
        TextView secondConfirmDes = findViewById(R.id.close_security_pwd_by_email_hint);
        secondConfirmDes.setText(text);

        securityPwdInput = findViewById(R.id.security_pwd);

        resendEmailView = findViewById(R.id.resend_security_pwd_email);
        resendEmailView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        countdownView = findViewById(R.id.countdown_resend_security_pwd_email);

        confirmButton = findViewById(R.id.confirm_btn);
        backButton = findViewById(R.id.back_btn);
        resendEmailView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Back key and outside touches cannot dismiss the dialog, so it closes only through the
        // close icon, a successful confirm or the back button.
        setCancelable(false);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (IxriZaCore.getGameLanguage() == IxriZaLanguage.DEUTSCH) {
            securityPwdInput.setTextSize(12f);
            resendEmailView.setTextSize(11f);
            countdownView.setTextSize(11f);
        }

        // Starts in the resend state; the request below hides the link only if it succeeds.
        resendEmailView.setVisibility(View.VISIBLE);
        countdownView.setVisibility(View.GONE);

        // Opening the dialog requests a code right away, without waiting for a tap on resend.
        sendEmailVerifyCode();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the timer and clears queued ticks, so a closed dialog stops receiving ticks.
        resetCountdown();
    }

    /**
     * Asks SecurityPwdManager to mail a verification code. The cooldown starts only in onSuccess,
     * so a failed request leaves the resend link visible for another try.
     */
    private void sendEmailVerifyCode() {
        SecurityPwdManager.getInstance().getSecurityPwdEmailVC(activity, new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                startCountdown();
            }
        });
    }

    private void resetCountdown() {
        // Cleared first, so any tick the handler receives before the timer stops is ignored.
        counting = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if(timerHandler != null) {
            // Removes ticks that were already queued but not yet handled.
            timerHandler.removeMessages(MSG_COUNTDOWN_TICK);
        }

        // Show the resend link again and hide the countdown
        resendEmailView.setVisibility(View.VISIBLE);
        countdownView.setVisibility(View.GONE);
        // Restores the full 60 seconds, so the next startCountdown counts from the top.
        remainingSeconds = RESEND_COOLDOWN_SECONDS;
    }

    private void startCountdown() {
        // Cancels any earlier timer and queued ticks, so a second send restarts the cooldown
        // instead of running two timers.
        resetCountdown();
        counting = true;
        countDownTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(MSG_COUNTDOWN_TICK);
            }
        };
        // The first tick fires at once, then every 1000 ms. Trace: the label reads (60) down to
        // (1) over the first 60 ticks, and the 61st tick finds remainingSeconds at 0 and calls
        // resetCountdown, bringing the link back about 60 seconds after the start.
        countDownTimer.schedule(timerTask, 0, TICK_INTERVAL_MS);
        resendEmailView.setVisibility(View.GONE);
        countdownView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the handler's thread, which is why the views are changed here and not inside the
     * TimerTask.
     */
    private void onCountdownTick() {
        if (!counting || remainingSeconds <= 0) {
            resetCountdown();
            return;
        }
        // Keeps both views in the countdown state on every tick, including the first.
        if (resendEmailView.getVisibility() != View.GONE) {
            resendEmailView.setVisibility(View.GONE);
        }
        if (countdownView.getVisibility() != View.VISIBLE) {
            countdownView.setVisibility(View.VISIBLE);
        }
        countdownView.setText(resendText + " (" + remainingSeconds + ")");
        // Decremented after the label is set, so the first tick shows 60 and leaves 59.
        remainingSeconds--;
    }

    /**
     * Passes timer messages to the dialog on the handler's thread.
     */
    private static class CountDownTimerHandler extends Handler {

        /**
         * Weak, so queued messages do not keep a dismissed dialog in memory; once the dialog is
         * collected, handleMessage does nothing.
         */
        private WeakReference<CloseSecurityPwdByEmailDialog> dialogRef;

        CountDownTimerHandler(CloseSecurityPwdByEmailDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            CloseSecurityPwdByEmailDialog dialog = dialogRef.get();
            if (dialog == null || !dialog.counting) {
                return;
            }
            if (msg.what == MSG_COUNTDOWN_TICK) {
                dialog.onCountdownTick();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.resend_security_pwd_email) {
            // Resend uses the same path as the first send, so a successful resend restarts the
            // cooldown.
            sendEmailVerifyCode();
        } else if (v.getId() == R.id.confirm_btn) {
            // Hides the soft keyboard before validating; getWindow can return null, hence the
            // checks.
            if (getWindow() != null && getWindow().getDecorView() != null) {
                AppUtil.closeInputMethod(getWindow().getDecorView());
            }
            String code = securityPwdInput.getText().toString();

            // Local check of the typed code. Only a result of 1 goes to the server, -1 is reported
            // with code 1, and any other value does nothing here.
            int result = CheckUtil.checkSecurityPwdVerifyCode(getContext(), code);

            if (result == 1) {
                // onStart and onComplete start and stop the SendButton's running state. The dialog
                // closes only on success, so after a failed request the code stays in place for
                // another try.
                SecurityPwdManager.getInstance().closeSecurityPwdByEmailVC(activity, code, new UserApiActionCallback() {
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
                UserEventReportManager.getInstance().logSecurityCodeCloseByMailByClient(1);
            }
        } else if (v.getId() == R.id.back_btn) {
            // Shows the previous dialog before dismissing this one; dismiss also stops the
            // countdown.
            CloseSecurityPwdDialog closeSecurityPwdDialog = CloseSecurityPwdDialog.create(activity);
            closeSecurityPwdDialog.show();
            dismiss();
        }

    }

}
