/*
 * Draws a vertical separator at the right edge of each visible child except the last. Without a
 * drawable it paints a white line whose width comes from the im_popup_item_divider_width dimen
 * when that resource exists, or 1dp otherwise. With a drawable it reserves the drawable's
 * intrinsic width to the right of each item and draws the drawable there, inset 3dp inside the top
 * and bottom padding.
 */
package com.ixriza.im.chat.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.utils.ResourceUtil;
import com.ixriza.im.chat.ui.utils.UIUtils;

public class LandscapeContextMenuDivider extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private Paint mPaint;
    private int topAndBottomPadding = UIUtils.dip2Px(3);
    private int dividerWidth = UIUtils.dip2Px(1);

    public LandscapeContextMenuDivider(Drawable divider) {
        this.divider = divider;
        if (null == divider) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(ResourceUtil.getColor(R.color.white));
            int widthId = ResourceUtil.getIdentifier("im_popup_item_divider_width", "dimen");
            // getIdentifier returns 0 when the resource is missing, so that case keeps the 1dp
            // default.
            if (widthId > 0) {
                dividerWidth = (int) ResourceUtil.getDimen(widthId);
                mPaint.setStrokeWidth(dividerWidth);
            } else {
                mPaint.setStrokeWidth(UIUtils.dip2Px(1));
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // A zero or negative width from the dimen turns drawing off entirely.
        if (dividerWidth <= 0) {
            return;
        }

        int childCount = parent.getChildCount();
        // The skipped child is the last laid-out child, which need not be the last adapter item
        // while the list scrolls.
        int lastIndex = childCount - 1;
        for (int i = 0; i < childCount; i++) {
            if (i == lastIndex) {
                continue;
            }
            View child = parent.getChildAt(i);
            int top = child.getTop();
            int right = child.getRight();
            int bottom = child.getBottom();
            int left = child.getLeft();

            RecyclerView.LayoutParams layoutParams;
            int l;
            int r;
            int t;
            int b;

            if (null == divider) {
                // The line sits on the child's right edge with its stroke centered there. This
                // branch reserves no offset, so half of the stroke overlaps the child.
                c.drawLine(right, top, right, bottom, mPaint);
            } else {
                layoutParams
                        = (RecyclerView.LayoutParams) child.getLayoutParams();
                l = child.getRight() + layoutParams.rightMargin;
                r = l + dividerWidth;
                // The separator spans the RecyclerView, not the child. For example, with a height
                // of 120 and padding of 10 at top and bottom, t = 10 + p and b = 110 - p, where p
                // is 3dp in pixels.
                t = parent.getPaddingTop() + topAndBottomPadding;
                b = parent.getHeight() - parent.getPaddingBottom() - topAndBottomPadding;

                divider.setBounds(l, t, r, b);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (null == divider) {
            super.getItemOffsets(outRect, itemPosition, parent);
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
