/*
 * An edit box that takes no text itself: touching it opens a separate input bar inflated into the
 * activity's content frame, and text, watchers and send clicks go through that bar's edtInput. The
 * constructor builds the bar, sizes it around a notch, hides it, and wires the focus, click and
 * send handlers. showInputArea and hideInputArea toggle the bar together with the soft keyboard
 * and the navigation bar. Attach and detach move the bar into and out of the content frame along
 * with this view. The context is cast to Activity without a check, so it must be one.
 */
package com.ixriza.im.chat.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.ixriza.chat.R;
import com.ixriza.im.DebugUtil;
import com.ixriza.im.chat.ui.conversation.ConversationInputPanel;
import com.ixriza.im.chat.ui.utils.ScreenUtil;
import com.ixriza.im.chat.ui.utils.ServiceUtil;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.component.util.notch.InnerNotchScreenUtil;
import com.ixriza.sdk.component.util.notch.model.InnerNotchProperty;

public class IMEditText extends AppCompatEditText {
    private View mInputArea;
    private ViewGroup contentView;
    private EditText edtInput;
    private View sendButton;
    private SoftKeyBroadManager keyBroadManager;
    private ConversationInputPanel.CanSendListener canSendListener;
    /**
     * Navigation bar height, measured on the first show. Zero means it has not been measured yet,
     * and the bar's width is set only then.
     */
    private int navSize;
    /**
     * Left safe inset of the notch, applied as the bar's left padding each time it is shown.
     */
    private int notchSize;
    private SendListener sendListener;

    public void setCanSendListener(ConversationInputPanel.CanSendListener canSendListener) {
        this.canSendListener = canSendListener;
    }

    public IMEditText(Context context) {
        this(context, null);
    }

    public IMEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        contentView = ((Activity) context).findViewById(android.R.id.content);
        ((Activity) context).getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        IMLogUtil.xlogD("getActivity onSystemUiVisibilityChange:" + visibility);
                        IMLogUtil.xlogD("getActivity onSystemUiVisibilityChange:" + DebugUtil.INSTANCE.stackTrace(this, 10));
                    }
                }
        );
        if (contentView != null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null != inflater) {
                mInputArea = inflater.inflate(R.layout.im_main_landscape_input, contentView, false);
                keyBroadManager = new SoftKeyBroadManager(mInputArea);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );
                params.gravity = Gravity.BOTTOM;
                try {
                    if (context instanceof Activity) {
                        InnerNotchProperty notchProperty = InnerNotchScreenUtil.getNotchProperty((Activity) context);
                        if (null != notchProperty && notchProperty.isNotchScreen()) {
                            notchSize = notchProperty.getSafeInsetRect().left;
                            params.width -= notchSize;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                contentView.addView(mInputArea, params);
                edtInput = mInputArea.findViewById(R.id.edtInput);
                // The bar starts hidden and appears only through the touch listener below.
                hideInputArea();
                // Losing focus closes the bar and hides the navigation bar; gaining focus shows
                // the navigation bar again.
                edtInput.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            hideInputArea();
                            ScreenUtil.hideNavigation((Activity) getContext());
                        } else {
                            ScreenUtil.showNavigation((Activity) getContext());
                        }
                    }
                });
                // Clicks that land on the bar's background rather than on a child view close it.
                mInputArea.setOnClickListener(v -> {
                    hideInputArea();
                });

                View sendview = mInputArea.findViewById(R.id.btnSend);
                sendview.setOnClickListener(v -> {
                    if (null != sendListener) {
                        sendListener.onSend();
                    }
                });

            }
        }

        // Returns true for every event, so this view's own touch handling, including focusing and
        // cursor placement, is skipped. On a press it opens the bar unless canSendListener reports
        // that sending is not allowed.
        this.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (null == canSendListener || canSendListener.canSend()) {
                    showInputArea();
                }
            }
            return true;
        });
    }

    @Override
    public void setTag(Object tag) {
        // A View passed as the tag goes to SoftKeyBroadManager.attachView instead of being stored.
        // Other tags are ignored and not stored at all.
        if (tag instanceof View && null != keyBroadManager) {
            keyBroadManager.attachView((View) tag);
        }
    }

    public void hide() {
        hideInputArea();
    }

    private void hideInputArea() {
        if (null != mInputArea) {
            mInputArea.setVisibility(GONE);
            ServiceUtil.getInputMethodManager(getContext()).hideSoftInputFromWindow(
                    getWindowToken(), 0
            );
        }
    }

    private void showInputArea() {
        if (null != mInputArea) {
            Activity activity = (Activity) getContext();
            ScreenUtil.showNavigation(activity);
            // Example: with a 1080px wide content view and a 126px navigation bar, the bar becomes
            // 954px wide. This runs whenever navSize is still 0, including when the helper
            // returned 0.
            if (0 == navSize) {
                navSize = ScreenUtil.getNavigationBarHeightIfRoom(getContext());
                mInputArea.getLayoutParams().width = contentView.getMeasuredWidth() - navSize;
            }

            mInputArea.setPadding(notchSize, mInputArea.getPaddingTop(), mInputArea.getPaddingRight(), mInputArea.getPaddingBottom());
            mInputArea.setVisibility(VISIBLE);
            // Focus and the keyboard request wait 100 ms so the bar is visible and laid out before
            // edtInput takes focus.
            mInputArea.postDelayed(new Runnable() {
                @Override
                public void run() {
                    edtInput.requestFocus();
                    ServiceUtil.getInputMethodManager(getContext()).showSoftInput(
                            edtInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        }
    }

    /**
     * Puts the bar back into the activity content when this view is attached again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The bar is re-added only when it has no parent, because adding a view that already has a
        // parent throws.
        if (null != mInputArea && null != contentView && null == mInputArea.getParent()) {
            contentView.addView(mInputArea);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mInputArea) {
            // Removing the bar on detach keeps it from staying in the activity after this view
            // leaves the window.
            ViewGroup parent = (ViewGroup) mInputArea.getParent();
            if (null != parent) {
                parent.removeView(mInputArea);
            }
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Watchers are attached to the bar's edtInput, wrapped in TextChangeListenerProxy. If the
        // bar was never created, the watcher is not registered anywhere.
        if (null != edtInput) {
            edtInput.addTextChangedListener(new TextChangeListenerProxy(watcher));
        }
    }

    @Override
    public Editable getText() {
        // Callers get the bar's text; this view's own buffer is used only when no bar exists.
        if (null != edtInput) {
            return edtInput.getText();
        } else {
            return super.getText();
        }
    }

    public void setSendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }

    public interface SendListener {
        void onSend();
    }


    private class TextChangeListenerProxy implements TextWatcher {

        private TextWatcher originWatcher;

        public TextChangeListenerProxy(TextWatcher originWatcher) {
            this.originWatcher = originWatcher;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            originWatcher.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            originWatcher.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // After the wrapped watcher runs, the bar's text is copied into this view so both hold
            // the same content. Exceptions from either step are printed and swallowed.
            try {
                originWatcher.afterTextChanged(s);
                setText(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
