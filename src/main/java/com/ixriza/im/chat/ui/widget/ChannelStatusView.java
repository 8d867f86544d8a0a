/*
 * Draws one filled, antialiased circle, centred and as large as the view allows, in a colour
 * chosen from the status that was last set.
 */
package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A dot showing a language channel's load: 0 idle (green), 1 busy (yellow), else full (red). */
public class ChannelStatusView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Any value other than 0 or 1, negatives included, draws red. The field starts at 0, so a new
     * view is green.
     */
    private int status;

    public ChannelStatusView(Context context) {
        super(context);
    }

    public ChannelStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(int status) {
        this.status = status;
        // Asks for a redraw so that onDraw picks up the new colour.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(status == 0 ? Color.GREEN : status == 1 ? Color.YELLOW : Color.RED);
        // The radius is half the shorter side: a 40x24 view gets a circle of radius 12 centred at
        // (20, 12).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
