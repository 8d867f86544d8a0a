/*
 * Builds every chat dialog from one shared layout. Subclasses supply only dialogContentLayout(),
 * which initViews inflates into the frame before the root is resized to a share of the screen
 * width.
 */
package com.ixriza.im.chat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.ui.utils.ScreenUtil;

/**
 * A chat dialog screen (settings, blacklist, channels): a title bar with back and close over
 * dialogContentLayout(), centred at widthRatio of the screen.
 */
public abstract class IMBaseDialogFragment extends IMBaseFragment {

    protected TextView tv_title;
    private View back;

    protected abstract int dialogContentLayout();

    @Override
    public final int contentLayout() {
        return R.layout.im_dialog_base;
    }

    @Override
    protected void initViews(View view) {
        // Called first, so the base class's setup runs before the frame is filled.
        super.initViews(view);
        tv_title = view.findViewById(R.id.tv_title);
        back = view.findViewById(R.id.iv_back);
        FrameLayout content = view.findViewById(R.id.fl_dialog_content);
        LayoutInflater.from(view.getContext()).inflate(dialogContentLayout(), content, true);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Example: a portrait screen 1080 pixels wide gives a width of 972 pixels.
        int width = (int) (view.getResources().getDisplayMetrics().widthPixels * widthRatio(isLandscape()));
        // The old height is kept when layout params exist; without them the height wraps the
        // content.
        view.setLayoutParams(new ViewGroup.LayoutParams(width, lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
        back.setOnClickListener(v -> close());
        view.findViewById(R.id.iv_close).setOnClickListener(v -> close());
    }

    /** Removes this dialog and shows what it covered. */
    protected void close() {
        if (getActivity() != null) {
            // Allowing state loss lets the dialog close even after the activity has saved its
            // state; without an activity nothing happens.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            IMIntentUtil.fullScreen(getActivity());
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void hideBack() {
        if (back != null) {
            // INVISIBLE rather than GONE, so the space stays and the title does not shift.
            back.setVisibility(View.INVISIBLE);
        }
    }

    protected float widthRatio(boolean isLandscape) {
        return isLandscape ? 0.6f : 0.9f;
    }

    protected boolean isLandscape() {
        return ScreenUtil.isLandscape(getContext());
    }
}
