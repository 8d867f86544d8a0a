/*
 * Extends DrawerLayout with two edge-width holders built alongside the layout and a one-call
 * toggle. The open and close overloads pass straight through to DrawerLayout.
 */
package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The chat's drawer layout: a DrawerLayout with a toggle and the chat's listener type. The edge
 * sizes IMFragment widens by reflection are kept in mLeftDragger/mRightDragger.
 */
public class XDrawerLayout extends DrawerLayout {

    /** The drawer callbacks under the chat's own name. */
    public interface DrawerListener extends DrawerLayout.DrawerListener {
    }

    /**
     * Separate holders for the left and right edges; nothing in this class reads them.
     */
    private final ViewDragHelper mLeftDragger;
    private final ViewDragHelper mRightDragger;

    public XDrawerLayout(Context context) {
        // Delegates to the two-argument constructor so both edge holders are created whichever
        // constructor is used.
        this(context, null);
    }

    public XDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLeftDragger = new ViewDragHelper(context);
        mRightDragger = new ViewDragHelper(context);
    }

    public void openDrawer(View drawerView, boolean animate) {
        super.openDrawer(drawerView, animate);
    }

    public void closeDrawer(View drawerView, boolean animate) {
        super.closeDrawer(drawerView, animate);
    }

    public void toggleWithAnimation(View drawerView) {
        // Always animates: a drawer that is open gets closed, and any other drawer gets opened.
        if (isDrawerOpen(drawerView)) {
            closeDrawer(drawerView, true);
        } else {
            openDrawer(drawerView, true);
        }
    }
}
