/*
 * Draws a drawable divider beneath RecyclerView rows and reserves its height under each row.
 * getItemOffsets makes the room and onDraw paints into it, both using the drawable's intrinsic
 * height, so the two must stay in step.
 */
package com.netease.qiannvhelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.qiannvhelper.R;

/**
 * 为RecyclerView的item底部加上分割线
 *
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Loaded once in the constructor from R.drawable.divider and reused for every row's bounds.
     */
    private Drawable divider;

    public DividerItemDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.divider);
    }

    /**
     * Draws one divider below each child except adapter position 0, across the parent's padded width.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // Start and end padding bound the divider horizontally, so it does not run under the
        // padding.
        final int left = parent.getPaddingStart();
        final int right = parent.getWidth() - parent.getPaddingEnd();

        final int childCount = parent.getChildCount();
        // 跳过第一项，从第二项起在其底部画分割线
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == 0) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just under the child's bottom margin, shifted by the child's rounded
            // translationY.
            final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
            // Same height as the offset from getItemOffsets, so the divider fills exactly the
            // reserved gap.
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserves the gap under every row, position 0 included, where onDraw leaves it blank.
        outRect.set(0,0,0,divider.getIntrinsicHeight());
    }
}
