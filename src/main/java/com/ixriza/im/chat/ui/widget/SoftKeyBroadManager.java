/*
 * Registers itself on the root view's tree when it is built. On every global layout it shifts the
 * attached view up by the keyboard's height, using the same one-fifth test as the keyboard-aware
 * layout.
 */
package com.ixriza.im.chat.ui.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Keeps an attached view just above the soft keyboard while the watched view's window shrinks. */
public class SoftKeyBroadManager implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View root;
    private View attached;

    public SoftKeyBroadManager(View root) {
        this.root = root;
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void attachView(View view) {
        attached = view;
    }

    @Override
    public void onGlobalLayout() {
        if (attached == null) {
            // Until a view is attached, every layout is ignored.
            return;
        }
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int keyboard = root.getRootView().getHeight() - visible.bottom;
        // Below the threshold the translation goes back to 0, so the view drops down again when
        // the keyboard closes.
        attached.setTranslationY(keyboard > root.getRootView().getHeight() / 5 ? -keyboard : 0);
    }
}
