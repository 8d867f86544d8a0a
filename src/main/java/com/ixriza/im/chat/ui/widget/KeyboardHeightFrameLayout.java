/*
 * Frame used as an InputAwareLayout input view. show sets its height to the given value and makes
 * both the frame and its first child visible; hide makes it gone; isShowing reflects its
 * visibility. The immediate flag is not used.
 */
package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class KeyboardHeightFrameLayout extends FrameLayout implements InputAwareLayout.InputView {
  public KeyboardHeightFrameLayout(Context context) {
    super(context);
  }

  public KeyboardHeightFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public KeyboardHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public KeyboardHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public void show(int height, boolean immediate) {
    getLayoutParams().height = height;
    // Needs at least one child, since getChildAt(0) returns null on an empty frame.
    getChildAt(0).setVisibility(VISIBLE);
    setVisibility(VISIBLE);
  }

  @Override
  public void hide(boolean immediate) {
    setVisibility(GONE);
  }

  @Override
  public boolean isShowing() {
    return getVisibility() == VISIBLE;
  }
}
