/*
 * Holds the views of one list cell and fills them from a TongRenItemBean in bind. The image height
 * comes from the fragment's columnWidth and the item's aspect ratio, and the type icon comes from
 * the item type. Glide loads the picture, and ItemImageLoadListener switches it to CENTER_CROP on
 * success. Each bind attaches a new ItemClickListener, so a tap opens the item that was bound
 * last.
 */
package com.netease.qiannvhelper.feed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.TongRenItemBean;

/**
 * 每一个小图在这里处理点击等事件
 */
class TongRenItemHolder extends RecyclerView.ViewHolder {
    final TongRenListFragment fragment;
    ImageView image;
    TextView titleView;
    // 图片上的类型图标
    ImageView typeMark;
    View clickView;

    public TongRenItemHolder(TongRenListFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;

        image = (ImageView)itemView.findViewById(R.id.item_image);
        titleView = (TextView)itemView.findViewById(R.id.item_title);
        typeMark = (ImageView)itemView.findViewById(R.id.item_identifying);
        clickView = itemView.findViewById(R.id.item_click_view);
    }

    /**
     * 三种title + 图片的样式是什么(看找同人页面的几种形态)
     */
    public void bind(TongRenItemBean item) {
        // 图片
        int height = item.imageWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : fragment.columnWidth * item.imageHeight / item.imageWidth;
        // The height above uses integer math; an item without a width keeps the picture's own
        // height. For example, 495 * 600 / 400 = 742.
        ViewGroup.LayoutParams params = image.getLayoutParams();
        // Width fills the column; only the height varies with the item.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        image.setLayoutParams(params);
        // CENTER_INSIDE keeps the placeholder and error drawables unstretched. A loaded picture is
        // switched to CENTER_CROP by the listener.
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // （原图/文章/录音）
        switch (item.type) {
            // Only "tu", "wen" and "sheng" set an icon. Any other type leaves typeMark with
            // whatever it showed before.
            case "tu":
                typeMark.setImageResource(R.drawable.ic_tongren_mark_image);
            break;
            case "wen":
                typeMark.setImageResource(R.drawable.ic_tongren_mark_article);
            break;
            case "sheng":
                typeMark.setImageResource(R.drawable.ic_tongren_mark_record);
            break;
            default:
        }

        // 下面的标题
        titleView.setText(item.title);

        // 图片加载
        if (TextUtils.isEmpty(item.imageUrl)) {
            // With no URL, the default picture is shown and cropped to fill.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(R.drawable.status_image_tong_ren_default);
        } else {
            // Glide is bound to the list fragment, so its requests follow that fragment's
            // lifecycle.
            Glide.with(fragment)
                .load(item.imageUrl)
                .error(R.drawable.status_image_load_error)
                .placeholder(R.drawable.status_image_loading)
                .listener(new ItemImageLoadListener(this))
                .into(image);
        }

        // Replaces the listener from any earlier bind of this reused cell.
        clickView.setOnClickListener(new ItemClickListener(this, item));
    }
}
