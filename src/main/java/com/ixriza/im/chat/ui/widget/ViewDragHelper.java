/*
 * Holds one edge width in pixels, fixed at construction from the display density; only code in
 * this package can create one.
 */
package com.ixriza.im.chat.ui.widget;

import android.content.Context;

/**
 * The drag edge of one side of XDrawerLayout: a touch that starts within mEdgeSize pixels of that
 * edge may drag the drawer out. IMFragment widens mEdgeSize by reflection.
 */
public class ViewDragHelper {

    private int mEdgeSize;

    ViewDragHelper(Context context) {
        // 20 dp, rounded to the nearest pixel: at density 3 this is 60 px.
        mEdgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getEdgeSize() {
        return mEdgeSize;
    }
}
