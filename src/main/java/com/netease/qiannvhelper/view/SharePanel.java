/*
 * Controls a share sheet: an overlay view that dims the screen and contains a panel of share
 * buttons. showWithContent or showWithText stores what to share and runs a 300 ms animation that
 * fades the overlay in and slides the panel up from below. onClick sends a ShareInfo as a web
 * page, or else plain text, through YiXinShare, WeChatShare or WeiboShare, then hides the sheet.
 * hidePanel clears the stored data and fades out; SharePanelHideListener sets the overlay
 * invisible once that animation ends.
 */
package com.netease.qiannvhelper.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.netease.mylibrary.net.Logger;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.ShareInfo;
import com.netease.share.wechat.WeChatShare;
import com.netease.share.yixin.YiXinShare;
import com.netease.share.weibo.WeiboShare;

/**
 * 分享panel封装
 */
public class SharePanel implements View.OnClickListener{
    private Activity activity;
    /**
     * Package-visible because SharePanelHideListener hides it at the end of the animation.
     */
    View overlay = null;
    private View sharePanel = null;
    private ShareInfo shareContent;
    private String shareText;

    public SharePanel(Activity activity, View overlay) {
        this.activity = activity;
        this.overlay = overlay;
        this.sharePanel = overlay.findViewById(R.id.linear_layout_share_panel);
        // Taps on the overlay outside the panel reach onClick with no share button id, so they
        // only close the sheet.
        overlay.setOnClickListener(this);
        this.overlay.findViewById(R.id.button_share_yixin).setOnClickListener(this);
        this.overlay.findViewById(R.id.button_share_yixin_line_time).setOnClickListener(this);
        this.overlay.findViewById(R.id.button_share_weixin).setOnClickListener(this);
        this.overlay.findViewById(R.id.button_share_weixin_line_time).setOnClickListener(this);
        this.overlay.findViewById(R.id.button_share_weibo).setOnClickListener(this);
        this.overlay.findViewById(R.id.button_share_cancel).setOnClickListener(this);
        // The panel itself is a click target too, and onClick closes the sheet for it just as for
        // cancel.
        this.overlay.findViewById(R.id.linear_layout_share_panel).setOnClickListener(this);
    }

    private void showPanel(){
        overlay.setVisibility(View.VISIBLE);
        overlay.setAlpha(0f);
        // Starts the panel one panel-height below its place. Before the panel has been laid out
        // its height is 0, and it shows without sliding.
        sharePanel.setTranslationY(sharePanel.getHeight());
        sharePanel.setAlpha(1f);

        // With one value, each animator runs from the value set just above to its target: alpha 0
        // to 1, translation to 0.
        ObjectAnimator overlayAnimator = ObjectAnimator.ofFloat(overlay, "alpha", 1);
        ObjectAnimator sharePanelAnimator = ObjectAnimator.ofFloat(sharePanel, "translationY", 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(overlayAnimator).with(sharePanelAnimator);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * 显示分享panel
     */
    public void showWithContent(ShareInfo shareContent){
        // The other field is not cleared here. hidePanel clears both, and onClick checks
        // shareContent first, so content wins if both are set.
        this.shareContent = shareContent;
        showPanel();
    }

    /**
     * 显示分享panel
     */
    public void showWithText(String shareText){
        this.shareText = shareText;
        showPanel();
    }

    /**
     * 是否显示分享界面
     */
    public boolean isShowing() {
        return overlay.getVisibility() == View.VISIBLE;
    }

    /**
     * 隐藏分享界面
     *
     * @return true: 界面是显示状态，并隐藏界面；<br>false:界面不是显示状态，不处理
     */
    public boolean hidePanel(boolean animate) {
        // During the hide animation the overlay is still VISIBLE, so a second call within those
        // 300 ms starts another animation and returns true.
        if (overlay.getVisibility() == View.VISIBLE) {
            if (animate) {
                sharePanel.setAlpha(1f);
                ObjectAnimator overlayAnimator = ObjectAnimator.ofFloat(overlay, "alpha", 0);
                ObjectAnimator sharePanelAnimator = ObjectAnimator.ofFloat(sharePanel, "translationY", sharePanel.getHeight());
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(overlayAnimator).with(sharePanelAnimator);
                animatorSet.setDuration(300);
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.addListener(new SharePanelHideListener(this));
                animatorSet.start();
            } else {
                overlay.setVisibility(View.INVISIBLE);
            }
            // Cleared at once, before the animation ends, so clicks during the fade-out share
            // nothing.
            this.shareText = null;
            this.shareContent = null;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(shareContent != null){
            Logger.log("onClick:" + shareContent);
            if (id == R.id.linear_layout_share_panel || id == R.id.button_share_cancel) {
                // 空操作
            } else {
                Bitmap bitmap;
                // Weibo gets its own logo resource; every other button in this branch uses
                // ic_share_logo.
                if(id == R.id.button_share_weibo){
                    //新浪微博图标
                    bitmap = BitmapFactory.decodeStream(view.getResources().openRawResource(R.raw.ic_share_logo_weibo));
                    WeiboShare weiboShare = new WeiboShare(activity,true);
                    weiboShare.shareWebpage(shareContent.title, shareContent.description,
                            shareContent.url,bitmap);
                }else{
                    bitmap = BitmapFactory.decodeStream(view.getResources().openRawResource(R.raw.ic_share_logo));
                    if(id == R.id.button_share_yixin){
                        YiXinShare yiXinShare = new YiXinShare(activity);
                        yiXinShare.shareWebpage(shareContent.title, shareContent.description,
                                shareContent.url,bitmap,false);
                    }else if(id == R.id.button_share_yixin_line_time){
                        YiXinShare yiXinShare = new YiXinShare(activity);
                        yiXinShare.shareWebpage(shareContent.title, shareContent.description,
                                shareContent.url,bitmap, true);
                    }else if (id == R.id.button_share_weixin){
                        WeChatShare weChatShare = new WeChatShare(activity);
                        weChatShare.shareWebpage(shareContent.title, shareContent.description,
                                shareContent.url,bitmap, false);
                    }else if (id == R.id.button_share_weixin_line_time){
                        WeChatShare weChatShare = new WeChatShare(activity);
                        weChatShare.shareWebpage(shareContent.title, shareContent.description,
                                shareContent.url,bitmap, true);
                    }
                }
            }
        }else if(!TextUtils.isEmpty(shareText)){
            Logger.log("onClick:" + shareText);
            if(id == R.id.button_share_yixin) {
                YiXinShare yiXinShare = new YiXinShare(activity);
                yiXinShare.shareText(shareText,false);
            }else if(id == R.id.button_share_yixin_line_time){
                YiXinShare yiXinShare = new YiXinShare(activity);
                yiXinShare.shareText(shareText,true);
            }else if (id == R.id.button_share_weixin){
                WeChatShare weChatShare = new WeChatShare(activity);
                weChatShare.shareText(shareText,false);
            }else if (id == R.id.button_share_weixin_line_time){
                WeChatShare weChatShare = new WeChatShare(activity);
                weChatShare.shareText(shareText,true);
            }else if (id == R.id.button_share_weibo){
                WeiboShare weiboShare = new WeiboShare(activity,true);
                weiboShare.shareText(shareText);
            }
        }
        // Runs after every click, whichever button or branch, so any tap closes the sheet.
        hidePanel(true);
    }
}
