/*
 * Opens TongRenShowItemActivity with the intent that TongRenListFragmentTest.tapItem returns for a
 * titled card, then checks chapter navigation, image sizing and the photo viewer, sharing, and
 * likes and comments. Every test starts logged in on a fresh install, while StandIns runs for the
 * whole class. An article is read from the last loadDataWithBaseURL call on the web view. Changes
 * driven by the server are waited for with Waits.until, and results between activities built in
 * the test are passed on by hand with receiveResult.
 */
package com.netease.qiannvhelper;

import static com.netease.qiannvhelper.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.login.LoginSteps;
import com.netease.mylibrary.PhotoViewActivity;
import com.netease.pushservice.core.PushHarness;
import com.netease.qiannvhelper.feed.TongRenListFragmentTest;
import com.sina.weibo.sdk.api.share.WeiboShareAPIImpl;

import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import standin.TreeHoleActions;

/** The screen of one TongRen item, opened from the TongRen tab: article, image, sharing. */
@RunWith(RobolectricTestRunner.class)
public class TongRenShowItemActivityTest {
    private PushHarness push;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        StandIns.stop();
    }

    @Before
    public void logIn() throws Exception {
        push = LoginSteps.freshInstall();
        LoginSteps.logIn(push, LoginSteps.ACCOUNT, LoginSteps.PASSWORD);
    }

    @After
    public void close() throws InterruptedException {
        push.close();
    }

    /** The item's screen, as tapping its card on the TongRen tab opens it. */
    static TongRenShowItemActivity open(String title) throws InterruptedException {
        // Package-visible and static so that other tests can open an item the same way; idling
        // lets the item's first load start.
        TongRenShowItemActivity activity = Robolectric.buildActivity(TongRenShowItemActivity.class,
                TongRenListFragmentTest.tapItem(title)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String page(TongRenShowItemActivity activity) {
        // The article is loaded as HTML data rather than by URL, so its content is compared as a
        // string.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    private static String chapterButtons(TongRenShowItemActivity activity) {
        // Visible buttons are listed, with "previous " keeping its trailing space, so the first
        // chapter gives "next" and the last gives "previous ".
        return (activity.findViewById(R.id.button_pre_chapter).getVisibility() == View.VISIBLE ? "previous " : "")
                + (activity.findViewById(R.id.button_next_chapter).getVisibility() == View.VISIBLE ? "next" : "");
    }

    /**
     * A chapter button shows the loading layer, and once the new chapter's text is in the page the
     * layer is GONE.
     */
    private static void turn(TongRenShowItemActivity activity, int button, String chapter) throws InterruptedException {
        activity.findViewById(button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_view_loading).getVisibility());
        until(() -> page(activity).contains(chapter));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_view_loading).getVisibility());
    }

    @Test
    public void anArticleShowsItsTextAndPreviousAndNextLoadTheLinkedChapters() throws Exception {
        TongRenShowItemActivity activity = open("归墟（三）");
        assertEquals("同人站", ((TextView) activity.findViewById(R.id.top_bar_title)).getText().toString());
        assertTrue(page(activity), page(activity).contains("<span>归墟（三）</span>执笔人</div><p>第三章：归墟之门开了。</p>"));
        // The third chapter is the last one, so only "previous" shows.
        assertEquals("previous ", chapterButtons(activity));

        turn(activity, R.id.button_pre_chapter, "第二章：潮落之时。");
        assertEquals("previous next", chapterButtons(activity));
        TextView likes = (TextView) activity.findViewById(R.id.layout_like).findViewById(R.id.text);
        // The like count follows the loaded chapter: 4 for chapter two and 9 for chapter one.
        assertEquals("4", likes.getText().toString());
        turn(activity, R.id.button_pre_chapter, "第一章：海上起雾。");
        assertEquals("next", chapterButtons(activity));
        assertEquals("9", likes.getText().toString());
        turn(activity, R.id.button_next_chapter, "第二章：潮落之时。");
        assertTrue(page(activity).contains("<span>归墟（二）</span>"));
    }

    @Test
    public void anImageIsFittedToTheWidthAndTappingItOpensThePhotoViewer() throws Exception {
        TongRenShowItemActivity activity = open("春日游园图");
        ImageView image = (ImageView) activity.findViewById(R.id.images_image);
        // The scale type changes once the bitmap has loaded, which is what the wait looks for.
        until(() -> image.getScaleType() == ImageView.ScaleType.CENTER_CROP);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // The height follows the image's 400x600 size: for a width of 400 the height must be 400 *
        // 600 / 400 = 600.
        assertEquals(image.getWidth() * 600 / 400, image.getHeight());
        assertEquals("春日游园图 画师小柒", ((TextView) activity.findViewById(R.id.images_title)).getText().toString());

        image.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the image path and its original width and height as extras.
        assertEquals("http://apps.example/files/tongren.png 400x600", viewer.getStringExtra("image_path") + " "
                + viewer.getIntExtra("image_width", 0) + "x" + viewer.getIntExtra("image_height", 0));
    }

    @Test
    public void theSharePanelSharesTheItemAndBackHidesItFirst() throws Exception {
        TongRenShowItemActivity activity = open("春日游园图");
        TextView share = (TextView) activity.findViewById(R.id.top_bar_action_item_button);
        assertEquals(View.VISIBLE + " 分享", share.getVisibility() + " " + share.getText());
        View panel = activity.findViewById(R.id.frame_layout_share_panel);
        share.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // lastRequest is static, so it is cleared before this share.
        WeiboShareAPIImpl.lastRequest = null;
        activity.findViewById(R.id.button_share_weibo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals("春日游园图 游园一景，与诸君共赏。 http://forum.example/tongren/31",
                WeiboShareAPIImpl.lastRequest.multiMessage.mediaObject.title + " "
                        + WeiboShareAPIImpl.lastRequest.multiMessage.mediaObject.description + " "
                        + WeiboShareAPIImpl.lastRequest.multiMessage.mediaObject.actionUrl);

        share.performClick();
        // The first back only hides the open panel; a second back finishes the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // An item with no remark and no share URL has nothing to share, so the share button stays
        // invisible.
        TongRenShowItemActivity record = open("江湖夜雨"); // no remark, no share url: nothing to share
        assertEquals(View.INVISIBLE, record.findViewById(R.id.top_bar_action_item_button).getVisibility());
    }

    /** "likes comments like-icon-level" as the item's screen shows them. */
    private static String counts(TongRenShowItemActivity activity) {
        // The level of the like icon's drawable is 0 before this account votes and 1 after.
        View like = activity.findViewById(R.id.layout_like);
        return ((TextView) like.findViewById(R.id.text)).getText() + " "
                + ((TextView) activity.findViewById(R.id.go_to_comment).findViewById(R.id.text)).getText() + " "
                + ((ImageView) like.findViewById(R.id.image)).getDrawable().getLevel();
    }

    @Test
    public void aLikeCountsOncePerAccountAndACommentAddsToTheCount() throws Exception {
        TongRenShowItemActivity activity = open("春日游园图");
        assertEquals("12 3 0", counts(activity));
        View like = activity.findViewById(R.id.layout_like);
        like.performClick();
        // The wait also needs the like view enabled again, which shows that the vote request has
        // finished.
        until(() -> "13 3 1".equals(counts(activity)) && like.isEnabled());

        activity.findViewById(R.id.go_to_comment).performClick();
        // Robolectric does not pass results between activities built in a test, so each result is
        // handed back by hand with receiveResult, from the editor to the comment list and from
        // there to the item.
        IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open.intent).setup().get();
        comments.findViewById(R.id.button_go_to_comment).performClick();
        Intent post = shadowOf(comments).getNextStartedActivity();
        PostCommentActivity editor = Robolectric.buildActivity(PostCommentActivity.class, post).setup().get();
        ((TextView) editor.findViewById(R.id.edit_text_content)).setText("画得真好");
        editor.findViewById(R.id.top_bar_action_item_button).performClick();
        until(editor::isFinishing);
        shadowOf(comments).receiveResult(post, shadowOf(editor).getResultCode(), null);
        comments.findViewById(R.id.top_bar_button_back).performClick();
        shadowOf(activity).receiveResult(open.intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        // The comment count went from 3 to 4, and the like state from before is kept.
        assertEquals("13 4 1", counts(activity));

        // A fresh screen shows the counts and this account's vote as the server now holds them.
        TongRenShowItemActivity again = open("春日游园图"); // the server's counts and this account's vote
        assertEquals("13 4 1", counts(again));
        assertEquals(1, TreeHoleActions.counts("2", "31")[2]);
        // Resetting the toasts makes sure the next one read comes from this click.
        ShadowToast.reset();
        again.findViewById(R.id.layout_like).performClick();
        assertEquals(again.getString(R.string.toast_has_voted), ShadowToast.getTextOfLatestToast());
        // A second like only shows the already-voted toast, and the view stays enabled because no
        // request was sent.
        assertTrue(again.findViewById(R.id.layout_like).isEnabled()); // no vote request went out
    }
}
