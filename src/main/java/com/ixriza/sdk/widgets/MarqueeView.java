/*
 * Draws one queued message at a time, moving it left each frame until it has left the view, then
 * replays it or schedules the next message. playNext and onFrame hand control to each other
 * through runnables posted on the view, and clearContentList removes both pending runnables to
 * stop the run.
 */
package com.ixriza.sdk.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * One line of scrolling text (the game's marquee, MarqueeManager): the queued messages cross the
 * view from right to left one after another, each shown repeatCount more times, with
 * displayInterval between messages. When the queue is empty the run ends after dismissInterval
 * and the listener's onComplete is called.
 */
public class MarqueeView extends View {

    public interface MarqueeEventListener {
        void onComplete();
    }

    private static final long FRAME_MS = 16;

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final LinkedList<CharSequence> queue = new LinkedList<>();
    /** dp per second. */
    private float speed = 30f;
    private int repeatCount;
    private long displayInterval = 1000;
    private long dismissInterval = 2000;
    private MarqueeEventListener listener;

    private boolean running;
    private CharSequence current;
    private int timesLeft;
    /**
     * NaN marks a message not yet placed; the next frame then puts its left edge at the view's
     * right edge.
     */
    private float offset = Float.NaN;
    private long lastFrame;

    /**
     * Kept in fields so removeCallbacks can find the same instances that were posted.
     */
    private final Runnable frame = this::onFrame;
    private final Runnable next = this::playNext;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setRepeatCount(int repeatCount) {
        // Negative counts are treated as zero, so each message crosses once.
        this.repeatCount = Math.max(0, repeatCount);
    }

    public void setDisplayInterval(long millis) {
        displayInterval = millis;
    }

    public void setDismissInterval(long millis) {
        dismissInterval = millis;
    }

    public void setMarqueeEventListener(MarqueeEventListener listener) {
        this.listener = listener;
    }

    public void addContentList(List<? extends CharSequence> contents) {
        for (CharSequence content : contents) {
            // Null and empty messages are skipped.
            if (!TextUtils.isEmpty(content)) {
                queue.add(content);
            }
        }
    }

    /** Drops the queued messages and the one on screen; the run stops without onComplete. */
    public void clearContentList() {
        queue.clear();
        current = null;
        running = false;
        removeCallbacks(frame);
        removeCallbacks(next);
        invalidate();
    }

    public void startIfNotRunning() {
        // Does nothing while a run is on or the queue is empty, so it can be called after every
        // addContentList.
        if (!running && !queue.isEmpty()) {
            running = true;
            playNext();
        }
    }

    public boolean isRunning() {
        return running;
    }

    private void playNext() {
        // An empty queue ends the run here, the only place onComplete is called.
        current = queue.poll();
        if (current == null) {
            running = false;
            invalidate();
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        timesLeft = repeatCount;
        offset = Float.NaN;
        // The 0 is never used: offset is NaN, so the first frame only places the text and records
        // the time.
        lastFrame = 0;
        post(frame);
    }

    private void onFrame() {
        if (current == null) {
            return;
        }
        long now = android.os.SystemClock.uptimeMillis();
        if (Float.isNaN(offset)) {
            offset = getWidth();
        } else {
            // Pixels moved are dp per second × density × elapsed ms / 1000; at 30 dp/s, density 2
            // and 16 ms that gives 0.96 px.
            offset -= speed * getResources().getDisplayMetrics().density * (now - lastFrame) / 1000f;
        }
        lastFrame = now;
        invalidate();
        // The text is gone once its right end, offset plus its width, is at or left of x = 0.
        if (offset + paint.measureText(current, 0, current.length()) > 0) {
            postDelayed(frame, FRAME_MS);
        } else if (timesLeft-- > 0) {
            offset = Float.NaN;
            postDelayed(frame, FRAME_MS);
        } else {
            current = null;
            // Cleared so that onDraw draws nothing during the gap.
            invalidate();
            // the next message after the gap; the end of the run after the dismiss time
            postDelayed(next, queue.isEmpty() ? dismissInterval : displayInterval);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        TextPaint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The height of one text line, ascent to descent, plus vertical padding; the width comes
        // from the parent.
        int height = fm.descent - fm.ascent + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (current == null || Float.isNaN(offset)) {
            return;
        }
        // ascent is negative, so this puts the top of the tallest glyph at the top padding.
        float baseline = getPaddingTop() - paint.getFontMetrics().ascent;
        canvas.drawText(current, 0, current.length(), offset, baseline, paint);
    }
}
