/*
 * Runs a one-second CountDownTimer from start(). Each tick asks the Action for the label, and the
 * finish callback re-enables the button and drops the timer. Only one timer exists at a time,
 * because both start() and detaching from the window cancel the current one first.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that is disabled for a number of seconds after start(), showing the text the Action
 * formats for the time left; when the time is up it is enabled again and Action.onFinish runs.
 */
public class CountDownButton extends Button {

    public interface Action {
        void onFinish();

        CharSequence format(long millisUntilFinished);
    }

    /**
     * The countdown length in seconds, 60 by default. It is read only when start() builds a timer,
     * so a change takes effect at the next start.
     */
    private int countDownSecs = 60;
    private Action action;
    private CountDownTimer timer;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCountDownSecs(int countDownSecs) {
        this.countDownSecs = countDownSecs;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void start() {
        cancel();
        setEnabled(false);
        // The total is in ms as a long, so 60 secs gives 60000 ms with a tick about every 1000 ms.
        // The L keeps a large seconds value from overflowing int.
        timer = new CountDownTimer(countDownSecs * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (action != null) {
                    setText(action.format(millisUntilFinished));
                }
            }

            @Override
            public void onFinish() {
                // Dropping the finished timer lets a later cancel() skip it.
                timer = null;
                setEnabled(true);
                if (action != null) {
                    action.onFinish();
                }
            }
        };
        timer.start();
    }

    private void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops ticks from setting text and re-enabling a view that is no
        // longer shown.
        cancel();
        super.onDetachedFromWindow();
    }
}
