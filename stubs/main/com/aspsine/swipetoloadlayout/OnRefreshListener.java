package com.aspsine.swipetoloadlayout;

/** Stands in for SwipeToLoadLayout's OnRefreshListener (com.aspsine.swipetoloadlayout, not served). */
public interface OnRefreshListener {
    void onRefresh();
}
