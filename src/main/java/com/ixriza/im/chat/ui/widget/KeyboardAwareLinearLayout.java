/*
 * Detects the soft keyboard on every measure pass by comparing the root view's height with the
 * bottom of the window's visible frame. It fires the shown or hidden listeners only when the open
 * state flips. Listeners are kept in copy-on-write lists, so a listener can be added while others
 * are being notified.
 */
package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A LinearLayout that tells its listeners when the soft keyboard opens (with its height) or closes. */
public class KeyboardAwareLinearLayout extends LinearLayout {

    public interface OnKeyboardShownListener {
        void onKeyboardShown(int keyboardHeight);
    }

    public interface OnKeyboardHiddenListener {
        void onKeyboardHidden();
    }

    private final List<OnKeyboardShownListener> shownListeners = new CopyOnWriteArrayList<>();
    private final List<OnKeyboardHiddenListener> hiddenListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds the last state reported, so the same callback is not repeated on every measure pass.
     */
    private boolean keyboardOpen;

    public KeyboardAwareLinearLayout(Context context) {
        super(context);
    }

    public KeyboardAwareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnKeyboardShownListener(OnKeyboardShownListener listener) {
        shownListeners.add(listener);
    }

    public void addOnKeyboardHiddenListener(OnKeyboardHiddenListener listener) {
        hiddenListeners.add(listener);
    }

    public boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int rootHeight = getRootView().getHeight();
        // The part of the root below the visible frame is taken as the keyboard's height.
        int keyboard = rootHeight - visible.bottom;
        // Counts as open only beyond a fifth of the root: for a 2000 px root, a 300 px gap is
        // ignored and a 700 px gap reports a keyboard. A root of height 0, before layout, reads as
        // closed.
        if (rootHeight > 0 && keyboard > rootHeight / 5) {
            if (!keyboardOpen) {
                keyboardOpen = true;
                // A change in height while the keyboard is already open is not reported again.
                for (OnKeyboardShownListener l : shownListeners) l.onKeyboardShown(keyboard);
            }
        } else if (keyboardOpen) {
            keyboardOpen = false;
            for (OnKeyboardHiddenListener l : hiddenListeners) l.onKeyboardHidden();
        }
        // Listeners run before this layout measures its children, so changes they make to children
        // are measured in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
