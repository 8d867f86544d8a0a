/*
 * Gives each chat screen one creation path: onCreateView inflates contentLayout(), makes the root
 * clickable and passes it to initViews before returning it.
 */
package com.ixriza.im.chat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A chat screen shown over the game: inflates contentLayout() and hands the view to initViews.
 * A screen shown again with new arguments gets them through setBundle.
 */
public abstract class IMBaseFragment extends Fragment {

    protected View mRootView;
    private String title;

    public abstract int contentLayout();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(contentLayout(), container, false);
        // A clickable root takes the touches, so they never reach the views beneath the screen.
        mRootView.setClickable(true);
        initViews(mRootView);
        return mRootView;
    }

    protected void initViews(View view) {
    }

    /** New arguments for a screen already shown. */
    public void setBundle(@Nullable Bundle bundle) {
        // setArguments throws once the state is saved, so arguments that arrive then are dropped;
        // a null bundle is ignored.
        if (bundle != null && !isStateSaved()) {
            setArguments(bundle);
        }
    }

    /** The screen takes the input focus (it was brought to the front). */
    public void requestFocus() {
        // Before the view exists this does nothing.
        if (mRootView != null) {
            mRootView.setClickable(true);
            mRootView.requestFocus();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Only stored here; IMBaseDialogFragment also shows the title in its title bar.
        this.title = title;
    }
}
