/*
 * Wraps LinearLayoutManager's child layout in a catch for IndexOutOfBoundsException and otherwise
 * behaves exactly like the parent.
 */
package com.ixriza.im.chat.ui.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A LinearLayoutManager that survives the adapter changing during layout. */
public class CompatibleLinearLayoutManager extends LinearLayoutManager {

    public CompatibleLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
