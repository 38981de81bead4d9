/*
 * Robolectric tests cover the Task tab of TabHostActivity: the panel shown without a bound player,
 * the loaded list of title rows and time rows, refresh and reopening with a kept list, the
 * maintenance notice, and the reminder alarms that row clocks set. Each test starts from
 * LoginSteps.freshInstall and records TaskActions.requests() in asked, so request counts are
 * checked as offsets from it. close restores the bound player and the maintenance page that tests
 * change, because StandIns starts once for the class and its state carries over. loadedList logs
 * in, opens tab 1 and waits for seven rows. rows turns each row into a string, and at and day work
 * out the expected times relative to today, so the assertions hold on any date.
 */
package com.netease.qiannvhelper.feed;

import static com.netease.qiannvhelper.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.login.LoginSteps;
import com.netease.login.URSLoginActivity;
import com.netease.mylibrary.WebViewActivity;
import com.netease.mylibrary.view.RefreshLayout;
import com.netease.pushservice.core.PushHarness;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.TabHostActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CoreActions;
import standin.StandIns;
import standin.TaskActions;

/** The Task tab (tab 1) and its reminders, against the task list of stubs/data/tasks.json. */
@RunWith(RobolectricTestRunner.class)
public class TaskListFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Comes from freshInstall, is passed to logIn, and is closed after every test.
     */
    private PushHarness push;
    /**
     * Set by the test or by loadedList, for tests that later stop or destroy the screen.
     */
    private ActivityController<TabHostActivity> screen;
    /**
     * The request count before the test, so "asked + 2" means two requests made by this test.
     */
    private int asked;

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
        push = LoginSteps.freshInstall();
        asked = TaskActions.requests();
    }

    @After
    public void close() throws Exception {
        push.close();
        // Undoes the unbindPlayer and blank maintenance page that some tests leave behind, so the
        // next test sees the bound player and the notice again.
        CoreActions.bindPlayer(LoginSteps.ACCOUNT, "10086", "侠客", "男", "云中客");
        TaskActions.maintenance("http://forum.example/maintenance");
    }

    /** The tab screen with the Task tab chosen, as a tap on it does. */
    private static ActivityController<TabHostActivity> openTaskTab() {
        // setup() resumes the activity. Switching to tab 1 only commits the fragment change, so
        // the looper is idled before the fragment's view is read.
        ActivityController<TabHostActivity> screen = Robolectric.buildActivity(TabHostActivity.class).setup();
        ((FragmentTabHost) screen.get().findViewById(R.id.fragment_tab_host)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static View tab(ActivityController<TabHostActivity> screen) {
        // The Task fragment is found by its tab tag; its view exists only after openTaskTab has
        // idled.
        return screen.get().getSupportFragmentManager().findFragmentByTag("任务").getView();
    }

    /** Logs in with the bound player, opens the tab and waits for its first answer. */
    private RecyclerView loadedList() throws Exception {
        LoginSteps.logIn(push, LoginSteps.ACCOUNT, LoginSteps.PASSWORD);
        screen = openTaskTab();
        RecyclerView list = (RecyclerView) tab(screen).findViewById(R.id.recycler_view);
        // Seven children: two title rows and five time rows, as the expected list in the second
        // test shows.
        until(() -> list.getChildCount() == 7);
        return list;
    }

    /** A title row's title; a time row's date, time, colour, clock and whether the clock takes a tap. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.text_title);
            if (title != null) {
                rows.add(title.getText().toString());
                continue;
            }
            ImageView clock = (ImageView) row.findViewById(R.id.image_view_clock);
            // The background keeps only its RGB part, so 0xFFE0E0E0 prints as "E0E0E0". The clock
            // reads "on" only when its drawable was made from ic_clock_on, and a clock that takes
            // no taps adds " fixed".
            rows.add(((TextView) row.findViewById(R.id.text_view_date)).getText() + " "
                    + ((TextView) row.findViewById(R.id.text_view_time)).getText() + " "
                    + String.format("%06X", ((ColorDrawable) row.getBackground()).getColor() & 0xFFFFFF) + " "
                    + (shadowOf(clock.getDrawable()).getCreatedFromResId() == R.drawable.ic_clock_on ? "on" : "off")
                    + (clock.isClickable() ? "" : " fixed"));
        }
        return rows;
    }

    /**
     * Today moved by days, at hour:minute:00.000 local time. Calendar.add carries across month
     * ends, so at(1, 19, 30) on the last day of a month lands on the 1st.
     */
    private static long at(int days, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    private static String day(int days) {
        // Formats the day as MM-dd, the way time rows show dates.
        return new SimpleDateFormat("MM-dd").format(at(days, 0, 0));
    }

    private static View clock(RecyclerView list, int row) {
        // row indexes attached children, which match list positions only while the list is
        // unscrolled with all seven rows attached.
        return list.getChildAt(row).findViewById(R.id.image_view_clock);
    }

    @Test
    public void withoutABoundPlayerTheTabOffersLoginBindingAndHowToBind() throws Exception {
        screen = openTaskTab();
        // No player is logged in yet, so the panel offers login, a how-to-bind page, and binding
        // on tab 4.
        View panel = tab(screen).findViewById(R.id.layout_no_bind);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(panel.findViewById(R.id.button_go_to_login).isEnabled());
        panel.findViewById(R.id.button_go_to_login).performClick();
        assertEquals(URSLoginActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        panel.findViewById(R.id.button_who_to_bind).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        panel.findViewById(R.id.button_go_to_bind_player).performClick();
        assertEquals(4, ((FragmentTabHost) screen.get().findViewById(R.id.fragment_tab_host)).getCurrentTab());

        // This account has no bound player: the panel stays, login is disabled, and the unchanged
        // request count shows the tab never asked for tasks.
        LoginSteps.logIn(push, "helper@126.com", "lantern88");
        panel = tab(openTaskTab()).findViewById(R.id.layout_no_bind);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(panel.findViewById(R.id.button_go_to_login).isEnabled());
        assertTrue(panel.findViewById(R.id.button_go_to_bind_player).isEnabled());
        assertEquals(asked, TaskActions.requests());
    }

    @Test
    public void listsTheTasksWithTheirTimesShowsDescriptionsRefreshesAndKeepsThem() throws Exception {
        RecyclerView list = loadedList();
        // A past task is grey with its clock off and fixed, today's is highlighted, and later ones
        // are white with their clocks on.
        List<String> shown = Arrays.asList("帮会联赛", day(-2) + " 20:00 E0E0E0 off fixed", "跨服竞技", day(0) + " 00:00 FFF3C4 on",
                day(1) + " 20:00 FFFFFF on", day(2) + " 21:30 FFFFFF on", day(3) + " 21:00 FFFFFF on");
        assertEquals(shown, rows(list));
        // The second title row has no description, so its button is hidden; the first title's
        // button opens a dialog with the text.
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.button_show_des).getVisibility());
        list.getChildAt(0).findViewById(R.id.button_show_des).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("帮会成员齐聚，争夺本周联赛积分。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        RefreshLayout refresh = (RefreshLayout) list.getParent();
        // Keeps the list object so that, after refresh, assertSame shows an unchanged answer
        // didn't replace it.
        Object tasks = ((TaskListAdapter) list.getAdapter()).fragment.tasks;
        refresh.startRefresh(); // what a pull ends in
        // Two requests: the first load and this refresh.
        until(() -> TaskActions.requests() == asked + 2 && !refresh.isRefreshing());
        assertSame(tasks, ((TaskListAdapter) list.getAdapter()).fragment.tasks); // the same answer again: kept as it was
        // Turns row 4's clock off before the screen is torn down, so the reopened tab can show
        // whether that choice was saved.
        clock(list, 4).performClick();
        screen.pause().stop().destroy();

        // reopened, when the server no longer answers with tasks: the kept list, with the clock turned off
        CoreActions.unbindPlayer(LoginSteps.ACCOUNT);
        RecyclerView kept = (RecyclerView) tab(openTaskTab()).findViewById(R.id.recycler_view);
        until(() -> "未绑定角色".equals(ShadowToast.getTextOfLatestToast()));
        // The reopened tab asked once more and got the unbound answer and its toast, but it still
        // shows the kept rows, with row 4's clock off.
        assertEquals(asked + 3, TaskActions.requests());
        assertEquals(shown.subList(0, 4), rows(kept).subList(0, 4));
        assertEquals(day(1) + " 20:00 FFFFFF off", rows(kept).get(4));
    }

    @Test
    public void theMaintenanceNoticeOpensItsPageAndANewAnswerKeepsClocksOff() throws Exception {
        RecyclerView list = loadedList();
        // The notice sits two levels above the list, outside the refresh layout.
        View notice = ((View) list.getParent().getParent()).findViewById(R.id.frame_layout_this_week_maintenance);
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.performClick();
        Intent page = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://forum.example/maintenance 本周维护公告", page.getStringExtra("url") + " " + page.getStringExtra("title"));

        // the server drops the notice: a changed answer, rebuilt with the clock turned off before it kept off
        clock(list, 4).performClick();
        // A blank maintenance page changes the answer, so the refresh rebuilds the list: the
        // notice goes, row 4's clock stays off and row 5's stays on.
        TaskActions.maintenance("");
        RefreshLayout refresh = (RefreshLayout) list.getParent();
        refresh.startRefresh();
        until(() -> TaskActions.requests() == asked + 2 && !refresh.isRefreshing());
        assertEquals(View.INVISIBLE, notice.getVisibility());
        assertEquals(day(1) + " 20:00 FFFFFF off", rows(list).get(4));
        assertEquals(day(2) + " 21:30 FFFFFF on", rows(list).get(5));
    }

    @Test
    public void clocksSetTheAlarmWhoseNotificationOpensTheTaskTab() throws Exception {
        RecyclerView list = loadedList();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The first alarm is 30 minutes before the earliest upcoming task with its clock on: 19:30
        // tomorrow for the 20:00 task.
        assertEquals(at(1, 19, 30), alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);

        clock(list, 4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(day(1) + " 20:00 FFFFFF off", rows(list).get(4));
        // With row 4 off, the next is 21:00 on day 2, 30 minutes before the 21:30 task.
        assertEquals(at(2, 21, 0), alarms.peekNextScheduledAlarm().triggerAtTime);
        clock(list, 5).performClick();
        clock(list, 6).performClick();
        // With every future clock off, no alarm is left scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        clock(list, 5).performClick();
        assertEquals(at(2, 21, 0), alarms.peekNextScheduledAlarm().triggerAtTime);

        // the fired alarm sets the next one from the saved tasks: the clock turned off stays off
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("跨服竞技", shadowOf(shown).getContentTitle());
        // The text is the task's start, formatted "M-d H:m" without zero padding, followed by "
        // 开始".
        assertEquals(new SimpleDateFormat("M-d H:m").format(at(2, 21, 30)) + " 开始", shadowOf(shown).getContentText());
        assertEquals(at(2, 21, 0), alarms.peekNextScheduledAlarm().triggerAtTime);

        // Clears launches made earlier in the test, so the next started activity is the one opened
        // by the notification tap.
        shadowOf((android.app.Application) app).clearNextStartedActivities();
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(TabHostActivity.class.getName(), opened.getComponent().getClassName());
        // The extra tells TabHostActivity to open on the Task tab.
        assertEquals("task", opened.getStringExtra("activity_name"));
    }
}
