/*
 * Reserves space after each row in getItemOffsets and paints into that space in onDraw, using the
 * same size() in both so the gap and the drawn divider always match. The last adapter position
 * gets neither space nor drawing unless drawLast is set. Vertical lists paint the margin fill and
 * then the divider along each child's bottom edge, across the list's inner width. Horizontal lists
 * paint only the divider, to the right of each child, starting margin pixels below the child's
 * top.
 */
package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider between rows (orientation 1 vertical list, 0 horizontal) drawn with the given drawable,
 * inset by margin on the leading side, the inset filled with the given colour; after the last row
 * too when drawLast.
 */
public class CustomDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final Drawable marginFill;
    private final int orientation;
    private final int margin;
    private final boolean drawLast;

    public CustomDecoration(Context context, int orientation, int drawableRes, int margin, int colorRes, boolean drawLast) {
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        this.marginFill = new android.graphics.drawable.ColorDrawable(ContextCompat.getColor(context, colorRes));
        this.orientation = orientation;
        this.margin = margin;
        this.drawLast = drawLast;
    }

    /**
     * This is the divider's intrinsic thickness along the list direction, at least 1 px. A
     * drawable with no intrinsic size reports -1 and would otherwise reserve no space.
     */
    private int size() {
        int s = orientation == 1 ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return Math.max(s, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed reports position -1; with an item count of 0 that equals count - 1,
        // so such a view is treated as the last row.
        boolean last = position == state.getItemCount() - 1;
        if (last && !drawLast) {
            return;
        }
        if (orientation == 1) {
            outRect.bottom = size();
        } else {
            outRect.right = size();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Checked per child so that drawing matches the offsets: with 5 items and drawLast
            // false, position 4 gets no gap and no divider.
            if (!drawLast && parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            if (orientation == 1) {
                // Drawn from the child's bottom edge, inside the gap that getItemOffsets reserved
                // below it.
                int top = child.getBottom();
                // The fill covers the first margin pixels after the left padding, and the divider
                // begins where the fill ends.
                marginFill.setBounds(parent.getPaddingLeft(), top, parent.getPaddingLeft() + margin, top + size());
                marginFill.draw(c);
                divider.setBounds(parent.getPaddingLeft() + margin, top, parent.getWidth() - parent.getPaddingRight(), top + size());
            } else {
                int left = child.getRight();
                divider.setBounds(left, child.getTop() + margin, left + size(), child.getBottom());
            }
            divider.draw(c);
        }
    }
}
