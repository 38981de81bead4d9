/*
 * Detail page that shows one item's large image under its title, on top of the shared comment and
 * like logic. After the view is built, it caps the image size at 2048 and registers
 * ImageGlobalLayoutListener, which sizes the view and starts Glide. ImageRequestListener then
 * shows the bitmap and sets loaded. After that, taps go through ImageClickListener to the host
 * activity's ImageLoader.
 */
package com.netease.qiannvhelper.feed;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobidroid.DATracker;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.TongRenItemBean;
import com.netease.qiannvhelper.callback.ImageLoader;

/**
 * 看图的页面
 */
public class TongRenImageFragment extends TongRenDetailFragment {
    /**
     * 加载的组件
     */
    ImageLoader imageLoader;
    /**
     * 显示图片的容器
     */
    ImageView imageView;

    /**
     * 标记图片是否已加载完成
     */
    boolean loaded;

    /**
     * 大图的宽和高（长边不超过2048，按比例缩放）
     */
    int imageWidth;
    int imageHeight;

    /**
     * 图片结果的回调
     */
    com.bumptech.glide.request.target.SimpleTarget imageTarget = new ImageRequestListener(this);

    /**
     * FragmentManager管理Fragment所需要的newInstance相关函数
     */
    public static TongRenImageFragment newInstance(TongRenItemBean item) {
        TongRenImageFragment fragment = new TongRenImageFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DATracker.enableTracker(getActivity(),"YOUR_APP_KEY", "1.0.4", "main");
        View view = inflater.inflate(R.layout.fragment_tong_ren_image, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // imageLoader stays null when the host activity does not implement ImageLoader.
        if (context instanceof ImageLoader) {
            imageLoader = (ImageLoader)context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = (ImageView)view.findViewById(R.id.images_image);
        imageView.setOnClickListener(new ImageClickListener(this));

        TextView titleView = (TextView)view.findViewById(R.id.images_title);
        titleView.setText(Html.fromHtml("<big>" + item.title + "</big>  <small>" + item.author + "</small>"));

        // Reset for each new view, so taps do nothing until this view's bitmap has arrived.
        loaded = false;

        imageWidth = item.imageWidth;
        imageHeight = item.imageHeight;
        // Scales so that the longer side becomes 2048 and the ratio is kept; the compound
        // assignment truncates to int. For 4096 x 3000: scale is 4096, width 4096 * 0.5 = 2048 and
        // height 3000 * 0.5 = 1500.
        if (imageWidth > 2048 || imageHeight > 2048) {
            int scale = Math.max(imageWidth, imageHeight);
            imageWidth *= 2048.0 / scale;
            imageHeight *= 2048.0 / scale;
        }

        // CENTER shows the loading drawable unscaled; ImageRequestListener switches to CENTER_CROP
        // when the bitmap arrives.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // Loading waits for layout, because the view's height is derived from its measured width.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ImageGlobalLayoutListener(this));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared with the activity, since the loader is the activity itself.
        imageLoader = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imageView = null;
    }
}
