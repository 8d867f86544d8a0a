/*
 * Gives SDK screens a standard frame: a header bar with a title and back button above a content
 * area that subclasses fill from a layout resource id. Its setContentView call goes through
 * BaseActivity, so the whole frame sits inside the notch wrapper. Subclasses customise it through
 * hooks for the header view, header visibility, back button visibility and back action.
 */
package com.ixriza.sdk.core.widget.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.R;
import com.ixriza.sdk.core.util.LanguageUtil;

public abstract class BaseSDKActivity extends BaseActivity {
    protected RelativeLayout rootContainer;
    protected FrameLayout headerContainer;
    protected FrameLayout contentContainer;

    private TextView defaultHeaderTitleView;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The language update runs before any layout is inflated here. Header visibility is set
        // only when getHeaderView returns a view; a null header leaves the container as the layout
        // defines it.
        LanguageUtil.updateLanguage(this, IxriZaCore.getGameLanguage());
        setContentView(R.layout.omt_sdk_base_activity);
        rootContainer = findViewById(R.id.root_container);
        headerContainer = findViewById(R.id.header_container);
        contentContainer = findViewById(R.id.content_container);

        View headerView = getHeaderView();
        if (headerView != null) {
            headerContainer.addView(headerView);
            headerContainer.setVisibility(needShowHeader() ? View.VISIBLE : View.GONE);
        }

        int contentLayoutId = getContentLayoutResId();
        // A content id of 0 or less adds no content view.
        if (contentLayoutId > 0) {
            // Inflating with a null parent drops the root's own layout params, so MATCH_PARENT is
            // set explicitly to fill the container.
            View child = LayoutInflater.from(this).inflate(contentLayoutId, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            child.setLayoutParams(layoutParams);
            contentContainer.addView(child);
        }
    }

    protected abstract int getContentLayoutResId();

    protected View getHeaderView() {
        // Also stores the title view that setTitle writes to. An override that does not call this
        // leaves it null, and setTitle then falls back to the activity's own title.
        View customHeaderView = LayoutInflater.from(this).inflate(R.layout.omt_sdk_base_activity_header, null);
        defaultHeaderTitleView = customHeaderView.findViewById(R.id.header_title);
        ImageView mBackButtonView = customHeaderView.findViewById(R.id.header_back_btn);
        mBackButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleHeaderViewBackBtnClick();
            }
        });
        mBackButtonView.setVisibility(needShowHeaderBackBtn() ? View.VISIBLE : View.GONE);
        return customHeaderView;
    }

    @Override
    public void setTitle(int titleId) {
        if (defaultHeaderTitleView != null) {
            defaultHeaderTitleView.setText(titleId);
        } else {
            super.setTitle(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (defaultHeaderTitleView != null) {
            defaultHeaderTitleView.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    protected boolean needShowHeader() {
        return true;
    }

    protected boolean needShowHeaderBackBtn() {
        return true;
    }

    protected void handleHeaderViewBackBtnClick() {
        finish();
    }

    public void showHeaderContainer() {
        // Valid only after onCreateActivity has run, since headerContainer is null before then.
        headerContainer.setVisibility(View.VISIBLE);
    }

    public void hideHeaderContainer() {
        headerContainer.setVisibility(View.GONE);
    }
}
