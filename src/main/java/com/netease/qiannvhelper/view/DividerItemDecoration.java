package com.netease.qiannvhelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ca;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.em;
import android.support.v7.widget.ep;
import android.support.v7.widget.fb;
import android.view.View;

import com.netease.qiannvhelper.R;

/**
 * 为RecyclerView的item底部加上分割线
 *
 */
public class DividerItemDecoration extends em {

    private Drawable divider;

    public DividerItemDecoration(Context context) {
        divider = android.support.v4.b.a_2.a(context, R.drawable.divider);
    }

    /**
     * Draws one divider below each child except child index 0, across the parent's padded width.
     */
    @Override
    public void a(Canvas c, RecyclerView parent, fb state) {
        super.a(c, parent, state);

        final int left = parent.getPaddingStart();
        final int right = parent.getWidth() - parent.getPaddingEnd();

        final int childCount = parent.getChildCount();
        // 跳过第一项，从第二项起在其底部画分割线
        for (int i = 1; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final ep params = (ep) child.getLayoutParams();
            // Starts just under the child's bottom margin, shifted by the rounded ca.n(child)
            // value.
            final int top = child.getBottom() + params.bottomMargin + Math.round(ca.n(child));
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void a(Rect outRect, View view, RecyclerView parent, fb state) {
        super.a(outRect, view, parent, state);
        // Reserves divider height under every item, the first included, so item spacing stays
        // even.
        outRect.set(0,0,0,divider.getIntrinsicHeight());
    }
}
