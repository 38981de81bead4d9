/*
 * Drives the tree-hole screens under Robolectric: the third tab of TabHostActivity,
 * PostTreeHoleActivity, MyTreeHoleActivity, CommentActivity and PostCommentActivity. Each test
 * begins from LoginSteps.freshInstall and a freshly started AppServer, whose seeded posts, votes
 * and comments the expected strings depend on, while StandIns is started once for the whole class.
 * The helpers reduce a list row to one string of content and counters, so one assertEquals checks
 * a whole row. Waits.until runs the main looper while answers arrive, and TreeHoleActions makes
 * loads fail on demand and reads votes and counts back.
 */
package com.netease.qiannvhelper;

import static com.netease.qiannvhelper.LaunchTest.nextStarted;
import static com.netease.qiannvhelper.LaunchTest.tabHost;
import static com.netease.qiannvhelper.LaunchTest.tabs;
import static com.netease.qiannvhelper.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.login.LoginSteps;
import com.netease.login.URSLoginActivity;
import com.netease.loginapi.AccountStore;
import com.netease.loginapi.LoginApiHolder;
import com.netease.mylibrary.view.RefreshLayout;
import com.netease.pushservice.core.PushHarness;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;
import standin.PassportServer;
import standin.StandIns;
import standin.TreeHoleActions;

/** The Tree-hole tab, writing a post, my tree holes and the comment screens. */
@RunWith(RobolectricTestRunner.class)
public class TreeHoleTest {
    /**
     * Handle returned by freshInstall: logIn and the expired-login tests wait on it, and it is
     * closed after each test.
     */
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
    public void install() throws Exception {
        // The install leaves no one logged in, which is why the vote test is refused at first and
        // the other tests call logIn themselves.
        push = LoginSteps.freshInstall();
        AppServer.start(); // the seed posts, votes and comments afresh
    }

    @After
    public void close() throws InterruptedException {
        push.close();
    }

    private void logIn() throws InterruptedException {
        LoginSteps.logIn(push, LoginSteps.ACCOUNT, LoginSteps.PASSWORD);
    }

    /** The tab screen on the Tree-hole tab, once its list shows rows. */
    private static TabHostActivity treeHoleTab() throws InterruptedException {
        TabHostActivity activity = tabHost(null);
        tabs(activity).setCurrentTab(2);
        LaunchTest.idle();
        // Index 2 is the tree-hole tab; waiting for more than one laid-out child means rows
        // besides the footer are on screen before any test reads them.
        until(() -> list(activity).getChildCount() > 1);
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /**
     * Counts adapter items, which here are the posts plus one footer row, hence expectations
     * written as 5 + 1 or 7 + 1.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** "content | likes unlikes comments", the like and unlike icons' levels. */
    private static String row(RecyclerView list, int index) {
        // The index is a position among laid-out child views, not an adapter position, so after
        // scrolling index 0 is whatever row is at the top.
        View row = list.getChildAt(index);
        return ((TextView) row.findViewById(R.id.text_view_tree_hole)).getText() + " | " + count(row, R.id.layout_like)
                + " " + count(row, R.id.layout_unlike) + " " + count(row, R.id.layout_comments);
    }

    /**
     * Likes and unlikes give "count/level", the level being that of the icon drawable, which the
     * tests expect at 1 on the side the account voted and 0 otherwise; comments have no icon. So
     * "4/1 1/0 7" is four likes with the like icon at level 1, one unlike at level 0 and seven
     * comments.
     */
    private static String count(View row, int layout) {
        View action = row.findViewById(layout);
        return ((TextView) action.findViewById(R.id.text)).getText() + ""
                + (layout == R.id.layout_comments ? "" : "/" + ((ImageView) action.findViewById(R.id.image)).getDrawable().getLevel());
    }

    private static void scrollDown(RecyclerView list) {
        // Scrolls in 100-pixel steps, advancing the looper clock 50 ms each time so scroll
        // listeners run, until the list cannot scroll further or 40 steps have passed, which
        // bounds the loop if new pages keep arriving.
        for (int i = 0; i < 40 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String footer(RecyclerView list) {
        // Reports "none" when no view_no_more is attached (the footer is off screen), its text
        // when visible, "retry" when the retry view shows, and otherwise "loading"; the checks run
        // in that order.
        TextView noMore = (TextView) list.findViewById(R.id.view_no_more);
        return noMore == null ? "none" : noMore.getVisibility() == View.VISIBLE ? noMore.getText().toString()
                : list.findViewById(R.id.view_retry).getVisibility() == View.VISIBLE ? "retry" : "loading";
    }

    private static void refresh(RecyclerView list) throws InterruptedException {
        // Scrolling to the top first puts the list where a pull to refresh starts; the cast
        // assumes the RefreshLayout is the list's direct parent.
        list.scrollToPosition(0);
        RefreshLayout refresh = (RefreshLayout) list.getParent();
        refresh.startRefresh(); // what a pull ends in
        until(() -> !refresh.isRefreshing());
    }

    /**
     * Clicks a view inside the on-screen row at index, then idles the main looper so work the
     * click posts, such as a toast, has run before the caller asserts.
     */
    private static void click(RecyclerView list, int index, int view) {
        list.getChildAt(index).findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the latest toast's text, or null when none has shown since the last reset, which the
     * tests use as a wait condition.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void tabListsPagesRetriesRefreshesAndShowsTheKeptFirstPage() throws Exception {
        RecyclerView list = list(treeHoleTab());
        // The first page is five posts plus the footer.
        assertEquals(5 + 1, count(list));
        assertEquals("今天终于把心法练满了，挂机三天三夜，感觉整个人都升华了。 | 4/0 1/0 7", row(list, 0));

        // With loads failing, scrolling to the end makes the next page fail and the footer show
        // retry; once loads work again, clicking retry brings the last two posts, seven in all.
        TreeHoleActions.down(true);
        scrollDown(list);
        until(() -> "retry".equals(footer(list)));
        TreeHoleActions.down(false);
        list.findViewById(R.id.view_retry).performClick();
        until(() -> count(list) == 7 + 1);
        // A second scroll reaches the end of all posts, so the footer shows its no-more text and
        // the row just above it is the oldest post.
        scrollDown(list);
        assertEquals("没有更多了", footer(list));
        assertEquals("开服第一天就来了，转眼已经一年，感谢一路同行的朋友们。 | 12/0 0/0 0", row(list, list.getChildCount() - 2));

        // Refreshing drops the second page and goes back to the first five.
        refresh(list);
        assertEquals(5 + 1, count(list));

        // With loads failing again, a new tab screen shows the first page at once from what the
        // last load kept, then toasts the no-network hint and still keeps those five rows.
        TreeHoleActions.down(true);
        TabHostActivity again = tabHost(null);
        tabs(again).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("今天终于把心法练满了，挂机三天三夜，感觉整个人都升华了。 | 4/0 1/0 7", row(list(again), 0));
        until(() -> toast() != null);
        assertEquals(again.getString(R.string.library_hint_no_network), toast());
        assertEquals(5 + 1, count(list(again)));
    }

    @Test
    public void aVoteCountsOncePerAccountAndNeedsALogin() throws Exception {
        RecyclerView list = list(treeHoleTab());
        // Voting while logged out is refused with a toast, and the login screen is started
        // instead.
        click(list, 1, R.id.layout_like);
        assertEquals("请先登录", toast());
        assertEquals(URSLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn();
        list = list(treeHoleTab());
        RecyclerView shown = list; // the cached page, until the account's reload answers
        // After login the new tab screen first shows the kept page; the wait ends once the
        // account's reload answers and row 0's like icon shows level 1 for a vote the account
        // already has.
        until(() -> row(shown, 0).equals("今天终于把心法练满了，挂机三天三夜，感觉整个人都升华了。 | 4/1 1/0 7"));
        // Row 0 already carries this account's like, so an unlike on it is refused: each post
        // takes one vote per account, whichever side.
        click(list, 0, R.id.layout_unlike);
        assertEquals("你已经投过票了", toast());
        // Row 1 has no vote yet, so its unlike count goes from 0 to 1 with the icon at level 1,
        // and TreeHoleActions then reads -1 for this account on the ids "1" and "6".
        click(list, 1, R.id.layout_unlike);
        until(() -> row(shown, 1).endsWith("| 2/0 1/1 0"));
        assertEquals(-1, TreeHoleActions.voteOf("1", "6", LoginSteps.ACCOUNT));
        // A like after that unlike is refused too, and after a refresh row 1 still shows the
        // unlike, so it was kept by the server and not only in the row.
        click(list, 1, R.id.layout_like);
        assertEquals("你已经投过票了", toast());
        refresh(list);
        assertEquals("帮派里的师兄昨晚带我打完了副本，一直没好意思说声谢谢，在这里说一句。 | 2/0 1/1 0", row(list, 1));
    }

    @Test
    public void writingAPostChecksItsLengthPublishesItAndAnExpiredLoginLogsInAgain() throws Exception {
        logIn();
        TabHostActivity tab = treeHoleTab();
        // The top bar action on the tree-hole tab starts the writing screen; its intent is kept so
        // the same screen can be built again later.
        tab.findViewById(R.id.top_bar_action_item).performClick();
        Intent write = nextStarted();
        PostTreeHoleActivity screen = Robolectric.buildActivity(PostTreeHoleActivity.class, write).setup().get();
        TextView text = (TextView) screen.findViewById(R.id.edit_text_content);
        View publish = screen.findViewById(R.id.top_bar_action_item_button);
        // This text is under 20 characters even with its spaces, so it hits the lower limit; the
        // two limits checked are 20 and 140.
        text.setText("  太短了，不到二十个字。  ");
        publish.performClick();
        assertEquals("树洞内容至少20个字", toast());
        // new String(new char[141]) is 141 NUL characters, each replaced to give 141 characters,
        // one past the 140 limit.
        text.setText(new String(new char[141]).replace('\0', '长'));
        publish.performClick();
        assertEquals("树洞内容最多140个字", toast());
        // This post has 30 characters, inside the 20 to 140 range.
        String post = "今天第一次写树洞，想说的话很多，但是只能写一百四十个字以内。";
        text.setText(post);
        publish.performClick();
        // The publishing toast comes at once; the screen finishes when the answer arrives, the
        // success toast follows, and a refresh shows the new post first with all counts at zero.
        assertEquals("正在发表…", toast());
        until(screen::isFinishing);
        assertEquals("发表成功", toast());
        refresh(list(tab));
        assertEquals(post + " | 0/0 0/0 0", row(list(tab), 0));

        // The token is saved first; logging out through LoginApiHolder and waiting until
        // PassportServer.account no longer finds it makes the next publish carry a token that is
        // refused, which the screen answers with the expired-login toast and the login screen.
        String token = AccountStore.getToken();
        LoginApiHolder.getInstance().logout();
        push.await(() -> PassportServer.account(token) == null);
        screen = Robolectric.buildActivity(PostTreeHoleActivity.class, write).setup().get();
        ((TextView) screen.findViewById(R.id.edit_text_content)).setText(post);
        screen.findViewById(R.id.top_bar_action_item_button).performClick();
        until(() -> "登录信息已过期，请重新登录".equals(toast()));
        assertEquals(URSLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void myTreeHolesListMyPostsAndThePostsIVotedOn() throws Exception {
        logIn();
        TabHostActivity tab = tabHost(null);
        // Index 4 is the "我" tab; its button starts MyTreeHoleActivity, which is built from the
        // started intent.
        tabs(tab).setCurrentTab(4);
        LaunchTest.idle();
        tab.findViewById(R.id.button_go_to_my_tree_hole).performClick();
        MyTreeHoleActivity screen = Robolectric.buildActivity(MyTreeHoleActivity.class, nextStarted()).setup().get();
        assertEquals("我的树洞", ((TextView) screen.findViewById(R.id.top_bar_title)).getText().toString());
        // treeHoleManager and followManager each give the view of one page with its own
        // recycler_view, so each lookup stays inside that page.
        RecyclerView mine = (RecyclerView) screen.treeHoleManager.getView().findViewById(R.id.recycler_view);
        // Two of the account's own posts plus the footer, and three laid-out children, so both
        // rows exist before they are read.
        until(() -> count(mine) == 2 + 1 && mine.getChildCount() == 3);
        assertEquals("帮派里的师兄昨晚带我打完了副本，一直没好意思说声谢谢，在这里说一句。",
                ((TextView) mine.getChildAt(0).findViewById(R.id.text_view_tree_hole)).getText().toString());
        assertEquals("第一次在游戏里看到日出，站在山顶上看了很久，截图留念。",
                ((TextView) mine.getChildAt(1).findViewById(R.id.text_view_tree_hole)).getText().toString());

        // The concerned radio button moves the pager to page 1, which lists the posts the account
        // voted on: row 0 shows the like icon at level 1 and row 1 the unlike icon at level 1.
        screen.findViewById(R.id.radio_button_concerned).performClick();
        LaunchTest.idle();
        assertEquals(1, screen.pager.getCurrentItem());
        RecyclerView concerned = (RecyclerView) screen.followManager.getView().findViewById(R.id.recycler_view);
        until(() -> count(concerned) == 2 + 1 && concerned.getChildCount() == 3);
        assertEquals("今天终于把心法练满了，挂机三天三夜，感觉整个人都升华了。 | 4/1 1/0 7", row(concerned, 0));
        assertEquals("钓鱼钓了一晚上只钓到一双破鞋，这游戏的运气系统是不是针对我。 | 5/0 2/1 0", row(concerned, 1));
    }

    @Test
    public void commentsListByPageAndANewCommentShowsAndIsCounted() throws Exception {
        logIn();
        TabHostActivity tab = treeHoleTab();
        // Tapping a row's comment counter starts CommentActivity; the started intent is kept so
        // the comment screen's result can be handed back to the tab at the end.
        click(list(tab), 0, R.id.layout_comments);
        Intent open = nextStarted();
        ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, open).setup();
        CommentActivity comments = controller.get();
        RecyclerView list = list(comments);
        until(() -> count(list) == 5 + 1);
        // Comment times are shown as yyyy-MM-dd HH:mm in the default time zone, so the expected
        // text is built the same way from the seeded milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals("恭喜恭喜 " + format.format(new Date(1500130000000L)), comment(list, 0));
        // Comments page like posts: five first, then scrolling loads two more, seven in all, with
        // the oldest just above the footer.
        scrollDown(list);
        until(() -> count(list) == 7 + 1);
        scrollDown(list);
        assertEquals("沙发 " + format.format(new Date(1500070000000L)), comment(list, list.getChildCount() - 2));
        list.scrollToPosition(0);

        comments.findViewById(R.id.button_go_to_comment).performClick();
        Intent post = nextStarted();
        PostCommentActivity editor = Robolectric.buildActivity(PostCommentActivity.class, post).setup().get();
        // The comment list is paused and stopped, as it would be behind the editor, so that
        // restart, result and resume can later follow in the order Android uses.
        controller.pause().stop();
        View publish = editor.findViewById(R.id.top_bar_action_item_button);
        // Publishing with no content is refused; then the sorrow face is picked and text padded
        // with spaces is sent.
        publish.performClick();
        assertEquals("评论内容不能为空", toast());
        editor.findViewById(R.id.radio_button_sorrow).performClick();
        ((TextView) editor.findViewById(R.id.edit_text_content)).setText(" 写得真好 ");
        publish.performClick();
        until(editor::isFinishing);
        assertEquals("评论成功", toast());
        // On success the editor finishes with RESULT_OK, the result the comment list reacts to.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        controller.restart(); // onStart comes before the result, as on Android
        // Handing RESULT_OK to the comment list makes it reload; the wait ends when the refresh is
        // over and the new comment is first, drawn with the sorrow face.
        shadowOf(comments).receiveResult(post, Activity.RESULT_OK, null);
        controller.resume();
        until(() -> !comments.refreshLayout.isRefreshing() && comment(list, 0).startsWith("写得真好 "));
        assertEquals(R.drawable.face_img_sorrow, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.image_face_img))
                .getDrawable()).getCreatedFromResId());
        comments.findViewById(R.id.top_bar_button_back).performClick();
        // Going back finishes the comment screen, and passing its result code and intent to the
        // tab raises row 0's comment count from 7 to 8.
        shadowOf(tab).receiveResult(open, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        LaunchTest.idle();
        assertEquals("今天终于把心法练满了，挂机三天三夜，感觉整个人都升华了。 | 4/1 1/0 8", row(list(tab), 0));
    }

    @Test
    public void anExpiredLoginOnAVoteOrACommentLogsInAgain() throws Exception {
        logIn();
        TabHostActivity tab = treeHoleTab();
        String token = AccountStore.getToken();
        LoginApiHolder.getInstance().logout();
        push.await(() -> PassportServer.account(token) == null);
        // With the token refused, a like gets the expired-login toast and the login screen;
        // TreeHoleActions still reads 0 for the vote, and the row keeps its counts with both icons
        // at level 0.
        click(list(tab), 1, R.id.layout_like);
        until(() -> "登录信息已过期，请重新登录".equals(toast()));
        assertEquals(URSLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, TreeHoleActions.voteOf("1", "6", LoginSteps.ACCOUNT));
        assertEquals("帮派里的师兄昨晚带我打完了副本，一直没好意思说声谢谢，在这里说一句。 | 2/0 0/0 0", row(list(tab), 1));

        // The toast is reset because the comment attempt below expects the same text, and the wait
        // must not be met by the toast already shown.
        ShadowToast.reset();
        // The editor is built straight from an intent carrying key_id "7" and key_type "1"; after
        // the refused comment, the third count TreeHoleActions reports for those ids still reads
        // 7.
        PostCommentActivity editor = Robolectric.buildActivity(PostCommentActivity.class,
                new Intent().putExtra("key_id", "7").putExtra("key_type", "1")).setup().get();
        ((TextView) editor.findViewById(R.id.edit_text_content)).setText("写得真好");
        editor.findViewById(R.id.top_bar_action_item_button).performClick();
        until(() -> "登录信息已过期，请重新登录".equals(toast()));
        assertEquals(URSLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(7, TreeHoleActions.counts("1", "7")[2]);
    }

    /**
     * Joins the comment text and its shown time with one space, matching the expectations built
     * with the date format.
     */
    private static String comment(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        return ((TextView) row.findViewById(R.id.text_content)).getText() + " "
                + ((TextView) row.findViewById(R.id.text_time)).getText();
    }

    @Test
    public void aPostsTextIsSharedThroughTheSharePanel() throws Exception {
        TabHostActivity tab = treeHoleTab();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm makes it look installed to the app; the share
        // panel then shows, and the started intent's extras rebuild a SendMessageToWX.Req whose
        // text object holds the post's text.
        shadowOf(tab.getPackageManager()).installPackage(weChat);
        click(list(tab), 0, R.id.text_share);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.frame_layout_share_panel).getVisibility());
        tab.findViewById(R.id.button_share_weixin).performClick();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(nextStarted().getExtras());
        assertEquals("今天终于把心法练满了，挂机三天三夜，感觉整个人都升华了。", ((WXTextObject) req.message.mediaObject).text);
    }
}
