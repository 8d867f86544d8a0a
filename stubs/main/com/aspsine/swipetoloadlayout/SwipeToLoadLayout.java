package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stands in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout, not served by any registry): a
 * frame around its target list; pulling down while the list is at its top, or setRefreshing(true),
 * starts a refresh and tells the listener.
 */
public class SwipeToLoadLayout extends FrameLayout {

    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private float downY;

    public SwipeToLoadLayout(Context context) {
        super(context);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        boolean start = refreshing && !this.refreshing && refreshEnabled;
        this.refreshing = refreshing && refreshEnabled;
        if (start && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // Only stored in this stub, which has no footer and never loads more, while the library
        // loads more when the list is pulled up at its end.
        loadMoreEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            View target = getChildCount() > 0 ? getChildAt(0) : null;
            boolean atTop = target == null || !target.canScrollVertically(-1);
            if (atTop && ev.getY() - downY > getHeight() / 6f) {
                setRefreshing(true);
            }
        }
        // Never takes over the gesture, so no refresh header is dragged into view, unlike the
        // library, which intercepts the drag to move its header.
        return false;
    }
}
