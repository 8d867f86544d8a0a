/*
 * Asks the user to confirm refusing the policy and terms. Confirm reports onRefuse through the
 * shared callback and closes; cancel only closes and leaves the caller's dialog in place. Like
 * ProtocolDialog, it takes its orientation and callback through create before show. It cannot be
 * closed by a back press or an outside touch, and it sizes its window after super.show.
 */
package com.ixriza.sdk.terms;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class RefuseDialog extends Dialog {
    private TextView cancelBtn;
    private TextView okBtn;
    private TextView messageTv;

    private ResultCallback callback;
    private int orientation;

    public RefuseDialog(Context context) {
        super(context, R.style.simpleDialogStyle);
    }

    /**
     * Set these before show, since onCreate builds the views. With a null callback, confirm only
     * dismisses the dialog.
     */
    public static RefuseDialog create(Context context, int orientation, ResultCallback callback) {
        RefuseDialog refuseDialog = new RefuseDialog(context);
        refuseDialog.setCallback(callback);
        refuseDialog.setOrientation(orientation);
        return refuseDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        setCanceledOnTouchOutside(false);
        View rootView =
                LayoutInflater.from(getContext()).inflate(R.layout.omt_sdk_terms_dialog_details, null);
        setContentView(rootView);

        bindViews(rootView);
    }

    @Override
    public void show() {
        super.show();

        updateWindowLayout();
    }

    private void updateWindowLayout() {
        Context context = getContext();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            // Portrait uses the screen width less 20dp and a fixed height of 280dp. Landscape uses
            // the screen width divided by 3 (rounded down) times 2, and the screen height less
            // 100dp. Example: a 2340 by 1080 landscape screen gives a width of 780 * 2 = 1560.
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                lp.width = DisplayUtil.getScreenWidth(context) - DisplayUtil.dp2px(context, 20f);
                lp.height = DisplayUtil.dp2px(context, 280f);
            } else {
                lp.width = DisplayUtil.getScreenWidth(context) / 3 * 2;
                lp.height = DisplayUtil.getScreenHeight(context) - DisplayUtil.dp2px(context, 100f);
            }
            window.setAttributes(lp);
        }
    }

    private void bindViews(View rootView) {

        cancelBtn = (TextView) rootView.findViewById(R.id.cancel_btn);
        okBtn = (TextView) rootView.findViewById(R.id.ok_btn);
        messageTv = (TextView) rootView.findViewById(R.id.message_tv);

        // Cancel goes back without a result; nothing is reported to the callback.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.onRefuse();
                }
                dismiss();
            }
        });

        // The texts come from string resources through the dialog's context, so they follow that
        // context's current locale.
        Context context = getContext();
        messageTv.setText(context.getString(R.string.sdk_policy_terms_alert_tooltip));
        okBtn.setText(context.getString(R.string.sdk_confirm_button));
        cancelBtn.setText(context.getString(R.string.sdk_cancel_button));

    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
