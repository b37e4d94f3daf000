/*
 * Decorates RecyclerView items with a light-gray line. getItemOffsets reserves space for the line
 * below or to the right of each item. onDraw then paints a rectangle of the same size into that
 * space for each child currently attached to the list.
 */
package com.evvilio.uniplugin.maple_tencentmap.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线。HORIZONTAL draws a horizontal line under each item, separating the rows of a
 * vertical list; VERTICAL draws a vertical line to the right of each item.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mOrientation;
    private final int mDividerSize;

    public RecycleViewDivider(Context context, int orientation) {
        mOrientation = orientation;
        // dp2px rounds the 1 dp width. At a density of 0.4 it gives (int)(0.4 + 0.5) = 0, and
        // Math.max raises that to 1 px so the line never disappears.
        mDividerSize = Math.max(1, DataUtil.dp2px(context, 1));
        mPaint.setColor(0xFFE0E0E0);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every orientation value other than HORIZONTAL takes the vertical-line branch.
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, mDividerSize);
        } else {
            outRect.set(0, 0, mDividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so each line is drawn at its item's current position
        // as the list scrolls.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                // The rectangle starts at the child's bottom edge and is mDividerSize pixels tall,
                // exactly filling the bottom offset reserved above.
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(),
                        child.getBottom() + mDividerSize, mPaint);
            } else {
                canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + mDividerSize,
                        child.getBottom(), mPaint);
            }
        }
    }
}
