/*
 * Builds and shows a warning dialog with up to two buttons, whose text, colours, button
 * backgrounds and container background come from a Builder. The Builder collects settings,
 * resolving resource ids through a weakly held Activity. It copies them into a private Options
 * holder, and the private constructor copies that holder into the dialog's fields. Nothing is
 * bound to views until onCreate, which updates the language, inflates the layout, sizes the window
 * and then applies the stored fields. A click on either button runs that button's listener, if one
 * is set, and then dismisses the dialog.
 */
package com.ixriza.im.chat.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.chat.R;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.Language;
import com.ixriza.im.chat.ui.utils.ScreenUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.LanguageUtil;

import java.lang.ref.WeakReference;

public class WarnTipDialog extends Dialog implements View.OnClickListener {

    private String message;
    private String title;
    private String positiveBtnText;
    private String negativeBtnText;
    private OnPositiveButtonClickListener onPositiveButtonClickListener;
    private OnNegativeButtonClickListener onNegativeButtonClickListener;
    private TextView title_tv;
    private TextView message_tv;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Colour fields hold resolved colour ints. A value of -1 means no colour was set, so the
     * layout's own colour is kept.
     */
    private int titleTextColor;
    private int messageTextColor;
    /**
     * Drawable and background ids are applied only when positive, so 0 (the Builder default)
     * leaves the layout's background in place.
     */
    private int positiveDrawableResId;
    private int negativeDrawableResId;
    private View container;
    private int backgroundResId;

    /**
     * Private, so instances come only from Builder.build. Every option is copied here and read
     * once later, in initDatas.
     */
    private WarnTipDialog(Activity context, Options options) {
        super(context, R.style.warnDialog);
        // Updates the dialog context to the IM parameter language, before onCreate updates it
        // again with the game language.
        Language.updateLanguage(getContext(), IMParameter.getInstance().getLanguage());
        message = options.message;
        positiveBtnText = options.positiveBtnText;
        negativeBtnText = options.negativeBtnText;
        onPositiveButtonClickListener = options.onPositiveButtonClickListener;
        onNegativeButtonClickListener = options.onNegativeButtonClickListener;
        titleTextColor = options.titleTextColor;
        messageTextColor = options.messageTextColor;
        positiveDrawableResId = options.positiveDrawableResId;
        negativeDrawableResId = options.negativeDrawableResId;
        backgroundResId = options.backgroundResId;
        title = options.title;
    }

    /**
     * Final, so subclasses cannot change the order of steps: full screen, language, layout, window
     * size, view lookup, data binding.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The owner activity is cast to FragmentActivity. Any exception, such as a failed cast, is
        // printed and the dialog still opens without the full-screen call.
        try {
            IMIntentUtil.fullScreen((FragmentActivity) getOwnerActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs before setContentView, so the layout is inflated after the context is switched to
        // the game language.
        LanguageUtil.updateLanguage(getContext(), IxriZaCore.getGameLanguage());
        setContentView(R.layout.dialog_warn_tip);
        Window window = getWindow();
        // If getWindow returns null, the window keeps the size and dim amount set by the
        // warnDialog style.
        if (window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            // In landscape the window fills the screen in both directions. In portrait it keeps
            // its size and dims the content behind it to 0.85.
            if (ScreenUtil.isLandscape(getContext())){
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.dimAmount = 0.85f;
            }
            window.setAttributes(params);
        }
        // initViews must come first, because initDatas dereferences the views it looks up.
        initViews();
        initDatas();
    }

    /**
     * Each id must exist in dialog_warn_tip, or the matching field stays null and initDatas fails
     * on it.
     */
    private void initViews() {
        container = findViewById(R.id.container);
        positiveButton = (Button) findViewById(R.id.positive_btn);
        negativeButton = (Button) findViewById(R.id.negative_btn);
        message_tv = (TextView) findViewById(R.id.message_tv);
        title_tv = (TextView) findViewById(R.id.tv_center_title);

    }

    /**
     * Maps the stored fields onto the views. Example: positive text "OK" with no negative text
     * gives a visible "OK" button wired to this dialog and a hidden negative button.
     */
    private void initDatas() {
        message_tv.setText(message);
        // A button with null or empty text is hidden and gets no click listener, so only visible
        // buttons can reach onClick.
        if (!TextUtils.isEmpty(positiveBtnText)) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveBtnText);
            positiveButton.setOnClickListener(this);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(negativeBtnText)) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeBtnText);
            negativeButton.setOnClickListener(this);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        // Background ids are applied after visibility, so they also change a hidden button's
        // background.
        if (positiveDrawableResId > 0) {
            positiveButton.setBackgroundResource(positiveDrawableResId);
        }
        if (negativeDrawableResId > 0) {
            negativeButton.setBackgroundResource(negativeDrawableResId);
        }
        // The title view is hidden when the title is null or empty.
        title_tv.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE: View.GONE);
        // A layout tag of "show" overrides that rule and keeps the title visible, so it shows
        // blank text when no title was given.
        Object tag = title_tv.getTag();
        if (tag != null) {
            if ("show".equals(tag.toString())) {
                title_tv.setVisibility(View.VISIBLE);
            }
        }
        // A null title is set as "", so the view never receives null.
        title_tv.setText(TextUtils.isEmpty(title)?"":title);

        if (messageTextColor != -1) {
            message_tv.setTextColor(messageTextColor);
        }

        if (titleTextColor != -1) {
            title_tv.setTextColor(titleTextColor);
        }

        if (backgroundResId > 0){
            container.setBackgroundResource(backgroundResId);
        }
    }

    /**
     * Only the two buttons register this listener, so any view that is not the positive button is
     * treated as the negative one. The listener runs before dismiss, and a null listener simply
     * dismisses.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == positiveButton.getId()) {
            if (onPositiveButtonClickListener != null) {
                onPositiveButtonClickListener.onClick(v);
            }
        } else {
            if (onNegativeButtonClickListener != null) {
                onNegativeButtonClickListener.onClick(v);
            }
        }
        dismiss();
    }

    /**
     * These setters only change fields. initDatas reads the fields once, in onCreate, so a call
     * made after the dialog is first shown does not update what is on screen.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A String argument picks this overload over Dialog.setTitle(CharSequence), so it sets the
     * layout's title view rather than the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveBtnText(String positiveBtnText) {
        this.positiveBtnText = positiveBtnText;
    }

    public void setNegativeBtnText(String negativeBtnText) {
        this.negativeBtnText = negativeBtnText;
    }

    public void setOnPositiveButtonClickListener(OnPositiveButtonClickListener onPositiveButtonClickListener) {
        this.onPositiveButtonClickListener = onPositiveButtonClickListener;
    }

    public void setOnNegativeButtonClickListener(OnNegativeButtonClickListener onNegativeButtonClickListener) {
        this.onNegativeButtonClickListener = onNegativeButtonClickListener;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public void setMessageTextColor(int messageTextColor) {
        this.messageTextColor = messageTextColor;
    }

    public void setPositiveDrawableResId(int positiveDrawableResId) {
        this.positiveDrawableResId = positiveDrawableResId;
    }

    public void setNegativeDrawableResId(int negativeDrawableResId) {
        this.negativeDrawableResId = negativeDrawableResId;
    }

    /**
     * Carries the Builder's values into the private constructor as a single argument.
     */
    private static class Options{
        private String message;
        private String positiveBtnText;
        private String negativeBtnText;
        private String title;
        private OnPositiveButtonClickListener onPositiveButtonClickListener;
        private OnNegativeButtonClickListener onNegativeButtonClickListener;
        private int titleTextColor;
        private int messageTextColor;
        private int positiveDrawableResId;
        private int negativeDrawableResId;
        private int backgroundResId;
        private WeakReference<Activity> weakReference;
    }

    public interface OnPositiveButtonClickListener{

        void onClick(View view);
    }

    public interface OnNegativeButtonClickListener{

        void onClick(View view);
    }

    /**
     * Defaults: cancelable and cancel-on-touch-outside are true, colours are -1, ids are 0 and
     * texts are null. Each setter overwrites any earlier value and returns this for chaining.
     */
    public static class Builder{

        private String message;
        private String positiveBtnText;
        private String negativeBtnText;
        private String title;
        private OnPositiveButtonClickListener okBtnClickListener;
        private OnNegativeButtonClickListener cancelBtnClickListener;
        private boolean isCancelable = true;
        private boolean isCanceledOnTouchOutside = true;
        private int titleTextColor = -1;
        private int messageTextColor = -1;
        private int positiveDrawableResId;
        private int negativeDrawableResId;
        private int backgroundResId;
        private WeakReference<Activity> weakReference;

        /**
         * Only a weak reference is kept. The int-resource overloads and build call get() on it, so
         * they need the activity to still be alive.
         */
        public Builder(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The string is resolved at call time, not when the dialog is built.
         */
        public Builder setMessage(int messageResId) {
            message = weakReference.get().getString(messageResId);
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        public Builder setPositiveButton(String text, OnPositiveButtonClickListener listener) {
            this.positiveBtnText = text;
            this.okBtnClickListener = listener;
            return this;
        }

        /**
         * The resource is resolved at call time. A later setPositiveButton call replaces both the
         * text and the listener.
         */
        public Builder setPositiveButton(int textResId, OnPositiveButtonClickListener listener) {
            this.positiveBtnText = weakReference.get().getString(textResId);
            this.okBtnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnNegativeButtonClickListener listener) {
            this.negativeBtnText = text;
            this.cancelBtnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textResId, OnNegativeButtonClickListener listener) {
            this.negativeBtnText = weakReference.get().getString(textResId);
            this.cancelBtnClickListener = listener;
            return this;
        }

        public Builder setPositiveDrawableResId(int positiveDrawableResId) {
            this.positiveDrawableResId = positiveDrawableResId;
            return this;
        }

        public Builder setNegativeDrawableResId(int negativeDrawableResId) {
            this.negativeDrawableResId = negativeDrawableResId;
            return this;
        }
        public Builder setTitle(String text){
            this.title = text;
            return this;
        }
        public Builder setTitle(int resId) {
            this.title = weakReference.get().getString(resId);
            return this;
        }

        /**
         * Sets both title text and colour. A later setTitle(String) or setTitle(int) changes only
         * the text and keeps this colour.
         */
        public Builder setTitle(int textResId, int colorResId){
            this.title = weakReference.get().getString(textResId);
            this.titleTextColor = weakReference.get().getResources().getColor(colorResId);
            return this;
        }

        /**
         * Resolves the text and colour right away. A later setMessage(String) keeps the colour.
         */
        public Builder setMessage(int textResId,int colorResId) {
            this.message = weakReference.get().getString(textResId);
            this.messageTextColor = weakReference.get().getResources().getColor(colorResId);
            return this;
        }

        /**
         * Changes only the message colour and leaves the message text as it is.
         */
        public Builder setMessageColor(int colorResId){
            this.messageTextColor = weakReference.get().getResources().getColor(colorResId);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
            return this;
        }

        public Builder setBackgroudResId(int resId){
            this.backgroundResId = resId;
            return this;
        }

        /**
         * Each call creates a new dialog from the builder's current state. The cancel flags are
         * set on the dialog directly instead of passing through Options.
         */
        public WarnTipDialog build() {
            Options options = new Options();
            options.message = message;
            options.onPositiveButtonClickListener = okBtnClickListener;
            options.positiveBtnText = positiveBtnText;

            options.onNegativeButtonClickListener = cancelBtnClickListener;
            options.negativeBtnText = negativeBtnText;
            options.weakReference = weakReference;
            options.title = title;
            options.titleTextColor = titleTextColor;
            options.messageTextColor = messageTextColor;
            options.negativeDrawableResId = negativeDrawableResId;
            options.positiveDrawableResId = positiveDrawableResId;
            options.backgroundResId = backgroundResId;
            WarnTipDialog dialog = new WarnTipDialog(weakReference.get(), options);
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            dialog.setCancelable(isCancelable);
            return dialog;
        }

        /**
         * Builds a fresh dialog on every call, so calling it twice shows two dialogs.
         */
        public void show(){
            build().show();
        }
    }


}
