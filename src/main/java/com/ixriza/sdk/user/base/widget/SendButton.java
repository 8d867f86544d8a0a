/*
 * Keeps a sending flag that makes both calls idempotent, so the idle label is saved only on the
 * first start() and put back only once by stop().
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Submit button that shows it is busy while a request runs: start() disables it and marks the
 * text, stop() restores it.
 */
public class SendButton extends Button {

    private CharSequence idleText;
    private boolean sending;

    public SendButton(Context context) {
        super(context);
    }

    public SendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        // Without this guard, a second start() would save "Send..." as the idle text, and stop()
        // would then restore "Send..." rather than "Send".
        if (sending) {
            return;
        }
        sending = true;
        idleText = getText();
        setEnabled(false);
        setText(idleText + "...");
    }

    public void stop() {
        if (!sending) {
            return;
        }
        sending = false;
        setText(idleText);
        setEnabled(true);
    }
}
