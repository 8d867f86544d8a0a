/*
 * Builds a message dialog with one or two buttons. The Builder collects the texts, listeners and
 * cancel flags, and show() creates a dialog that keeps the Builder as its only state.
 * onCreateDialog reads the Builder to fill the layout's views. The title and negative button are
 * hidden when their text is empty, while the positive button always shows, labelled with the
 * sdk_ok_button string unless setPositiveButton replaces it.
 */
package com.ixriza.sdk.user.base.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.R;

/**
 * A message box with an optional title and one or two buttons; either button closes it before its
 * listener runs.
 */
public class TipDialog extends BaseDialog {

    public interface OnPositiveButtonClickListener {
        void onClick(View view);
    }

    /**
     * The Builder that made this dialog; the views are filled from it when the dialog is created.
     */
    private final Builder builder;

    /**
     * Private, so a dialog can only come from Builder.show().
     */
    private TipDialog(Builder builder) {
        super(builder.activity);
        this.builder = builder;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_tip_dialog;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        TextView titleView = findViewById(R.id.tip_title);
        // isEmpty is true for both null and "", so a Builder that never calls setTitle gives a
        // dialog with no title row.
        if (TextUtils.isEmpty(builder.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(builder.title);
        }
        TextView messageView = findViewById(R.id.tip_message);
        messageView.setText(builder.message);

        Button positiveButton = findViewById(R.id.tip_positive_btn);
        positiveButton.setText(builder.positiveText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener can open another dialog or finish the
                // activity without this one still showing.
                dismiss();
                if (builder.positiveListener != null) {
                    builder.positiveListener.onClick(v);
                }
            }
        });

        Button negativeButton = findViewById(R.id.tip_negative_btn);
        // Unless setNegativeButton was called the text stays null, which gives a single-button
        // dialog.
        if (TextUtils.isEmpty(builder.negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(builder.negativeText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (builder.negativeListener != null) {
                        builder.negativeListener.onClick(v);
                    }
                }
            });
        }
        setCancelable(builder.cancelable);
        // Closing by an outside tap needs both flags, so setCancelable(false) also blocks it
        // whatever canceledOnTouchOutside says.
        setCanceledOnTouchOutside(builder.cancelable && builder.canceledOnTouchOutside);
    }

    public static class Builder {
        private final Activity activity;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private OnPositiveButtonClickListener positiveListener;
        private View.OnClickListener negativeListener;
        /**
         * Both flags start true, so a default dialog closes on back and on outside taps.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Activity activity) {
            this.activity = activity;
            // The positive button gets a label here, so it has one even when setPositiveButton is
            // never called.
            this.positiveText = activity.getString(R.string.sdk_ok_button);
        }

        /**
         * Resource ids are turned into text at once through the activity, not when the dialog is
         * shown.
         */
        public Builder setTitle(int titleId) {
            this.title = activity.getString(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            this.message = activity.getString(messageId);
            return this;
        }

        /**
         * Plain-text form for messages built at runtime; the title and buttons take only resource
         * ids.
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textId, OnPositiveButtonClickListener listener) {
            this.positiveText = activity.getString(textId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            this.negativeText = activity.getString(textId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Shows nothing when the activity is already finishing.
         */
        public TipDialog show() {
            TipDialog dialog = new TipDialog(this);
            // The dialog is returned even when it was not shown, so callers always get a non-null
            // object.
            if (activity != null && !activity.isFinishing()) {
                dialog.show();
            }
            return dialog;
        }
    }
}
