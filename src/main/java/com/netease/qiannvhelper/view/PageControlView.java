/*
 * Horizontal row of page indicator images, one per page, with the current page shown by the active
 * bitmap and the rest by the inactive one. setPageNum builds the row, and setCurrentPage only
 * updates dots that setPageNum has created.
 */
package com.netease.qiannvhelper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.qiannvhelper.R;

public class PageControlView extends LinearLayout {
    private int currentPage;
    private int pageCount;
    private Bitmap inactiveImage;
    private Bitmap activeImage;
    private ImageView[] pageViews;


    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        activeImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.page_control_active_image);
        inactiveImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.page_control_inactive_image);
    }

    public void setCurrentPage(int currentPage) {
        if (this.currentPage != currentPage) {
            this.currentPage = currentPage;
            for (int i = 0; i < pageCount; ++i) {
                // An index outside 0..pageCount-1 leaves every dot inactive, while currentPage
                // still records that index.
                pageViews[i].setImageBitmap(i == currentPage ? activeImage : inactiveImage);
            }
        }
    }

    public void setPageNum(int pageNum) {
        if (this.pageCount != pageNum) {
            this.pageCount = pageNum;
            // Reset to 0 to match the loop below, which makes the first dot active.
            this.currentPage = 0;
            pageViews = new ImageView[pageCount];
            removeAllViews();
            LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // 4 dp gap to the right of each dot; at density 2.0 that is 8 px.
            childParam.rightMargin = (int) (4 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < pageCount; ++i) {
                ImageView v = new ImageView(getContext());
                v.setImageBitmap(i == 0 ? activeImage : inactiveImage);
                addView(v, childParam);
                pageViews[i] = v;
            }
        }
    }
}
