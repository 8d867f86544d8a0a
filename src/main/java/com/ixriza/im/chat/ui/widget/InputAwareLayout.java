/*
 * Tracks at most one attached input panel at a time on top of the keyboard-aware layout. Showing a
 * new panel first hides the previous one immediately, and hiding clears the record.
 */
package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The chat pane: knows which attached input (emoji, stickers, voice) is showing in place of the keyboard. */
public class InputAwareLayout extends KeyboardAwareLinearLayout {

    /** A panel shown under the input in place of the keyboard. */
    public interface InputView {
        void show(int height, boolean immediate);

        void hide(boolean immediate);

        boolean isShowing();
    }

    private InputView current;

    public InputAwareLayout(Context context) {
        super(context);
    }

    public InputAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputView getCurrentInput() {
        return current;
    }

    public void show(InputView input) {
        if (current != null && current != input) {
            current.hide(true);
        }
        current = input;
        // Each panel is asked to be one third of this layout's current height, e.g. 600 px for a
        // layout 1800 px tall. Before the first layout pass the height is 0.
        input.show(getHeight() / 3, true);
    }

    public void hideAttachedInput(boolean immediate) {
        if (current != null) {
            current.hide(immediate);
        }
        // Cleared even when nothing was showing, so getCurrentInput returns null afterwards.
        current = null;
    }
}
