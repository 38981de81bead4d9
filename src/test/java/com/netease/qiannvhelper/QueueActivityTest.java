/*
 * Runs QueueActivity with an account logged in through LoginSteps: picking a server in the
 * two-level picker, following the queue position as it drops, cancelling, and queuing again on the
 * last server. Each test starts from LoginSteps.freshInstall() and closes its PushHarness
 * afterwards. Each test must also assign screen, because close() tears it down without a check.
 * Results that arrive over time are waited for with Waits.until on the views' text, and the four
 * texts the screen shows are joined into one string so that a single assertion checks them all.
 */
package com.netease.qiannvhelper;

import static com.netease.qiannvhelper.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.netease.login.LoginSteps;
import com.netease.pushservice.core.PushHarness;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HomeActions;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class QueueActivityTest {
    private PushHarness push;
    /**
     * The activity controller currently under test; a test that leaves and re-enters the screen
     * replaces it, so close() destroys whichever one is live.
     */
    private ActivityController<QueueActivity> screen;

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
    }

    @After
    public void close() throws InterruptedException {
        screen.pause().stop().destroy();
        push.close();
    }

    /** Server, channel, position and the action button, as the screen shows them. */
    private static String shown(QueueActivity queue) {
        // Joins server, channel, position and button text with " | ". A blank position shows as
        // nothing between two separators, as in "排队结束 |  | 排队".
        return text(queue, R.id.text_view_server_name) + " | " + text(queue, R.id.text_view_channel) + " | "
                + text(queue, R.id.text_view_position) + " | " + text(queue, R.id.top_bar_action_item_button);
    }

    private static String text(QueueActivity queue, int id) {
        return ((TextView) queue.findViewById(id)).getText().toString();
    }

    /** Waits for the picker's top list (area or server list) to show its rows, then taps the named one. */
    private static void pick(QueueActivity queue, String title, String row) throws InterruptedException {
        // The last fragment in the manager's list is taken as the picker level on top, the area
        // list first and then the list of servers in that area.
        List<Fragment> shown = queue.getSupportFragmentManager().getFragments();
        Fragment top = shown.get(shown.size() - 1);
        RecyclerView list = (RecyclerView) top.getView().findViewById(R.id.recycler_view);
        // Rows are filled asynchronously, so this waits until the list has at least one child
        // before checking the picker's title.
        until(() -> list.getChildCount() > 0);
        assertEquals(title, ((TextView) top.getView().findViewById(R.id.top_bar_title)).getText().toString());
        // Every row whose text matches is clicked, since the loop does not stop at the first
        // match, and a row name that matches nothing clicks nothing.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i)).getText().toString().equals(row))
                list.getChildAt(i).performClick();
        // Idling lets the click's fragment change or queue request start before the next pick or
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the action button; with a saved server, answers the last-server dialog (and returns its message). */
    private static String lineUp(QueueActivity queue, int button) {
        // A button of 0 means no dialog is expected, either because there is no saved server or
        // because the tap cancels a queue, so null is returned. Otherwise the latest dialog's
        // message is read before one of its DialogInterface buttons is pressed.
        queue.findViewById(R.id.top_bar_action_item_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (button == 0)
            return null;
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void picksAServerQueuesFollowsThePlaceCancelsAndOffersTheLastServer() throws Exception {
        LoginSteps.logIn(push, LoginSteps.ACCOUNT, LoginSteps.PASSWORD);
        screen = Robolectric.buildActivity(QueueActivity.class).setup();
        QueueActivity queue = screen.get();
        // Before any queue the fields show placeholders, and the button reads "排队".
        assertEquals("服务器：?? ?? | 通道：?? | 位置：?? | 排队", shown(queue));

        lineUp(queue, 0);
        pick(queue, "选择服务器", "华南");
        pick(queue, "华南", "烟雨江南");
        // This server refuses to queue: the channel text shows the failure, the position is blank
        // and a toast gives the reason.
        until(() -> text(queue, R.id.text_view_channel).equals("申请排队失败"));
        assertEquals("服务器：华南 烟雨江南 | 申请排队失败 |  | 排队", shown(queue));
        assertEquals("烟雨江南正在维护，暂停排队", ShadowToast.getTextOfLatestToast());

        // The failed server is still offered as the last one; answering negative opens the picker
        // again for a new choice.
        assertEquals("在上次的服务器 华南 烟雨江南 排队吗？", lineUp(queue, DialogInterface.BUTTON_NEGATIVE));
        pick(queue, "选择服务器", "华东");
        pick(queue, "华东", "紫禁之巅");
        // The queue starts at position 40, and later updates move it down, to 33 here.
        until(() -> text(queue, R.id.text_view_position).equals("位置：40"));
        assertEquals("服务器：华东 紫禁之巅 | 通道：普通通道 | 位置：40 | 取消排队", shown(queue));
        until(() -> text(queue, R.id.text_view_position).equals("位置：33"));

        // The queue outlives the activity: a new instance picks it up and keeps counting down, to
        // 26.
        screen.pause().stop().destroy(); // leaving the screen and coming back
        screen = Robolectric.buildActivity(QueueActivity.class).setup();
        QueueActivity back = screen.get();
        until(() -> text(back, R.id.text_view_position).equals("位置：26"));
        assertEquals("服务器：华东 紫禁之巅 | 通道：普通通道 | 位置：26 | 取消排队", shown(back));

        // While queued the button reads "取消排队", and tapping it cancels without a dialog.
        lineUp(back, 0);
        until(() -> text(back, R.id.text_view_channel).equals("排队结束"));
        assertEquals("服务器：华东 紫禁之巅 | 排队结束 |  | 排队", shown(back));

        // Answering positive queues again on the saved server, which starts over at position 40.
        assertEquals("在上次的服务器 华东 紫禁之巅 排队吗？", lineUp(back, DialogInterface.BUTTON_POSITIVE));
        until(() -> text(back, R.id.text_view_position).equals("位置：40"));
    }

    @Test
    public void aServerWithoutQueueOrAPlaceTheServerDroppedEndsTheQueue() throws Exception {
        LoginSteps.logIn(push, LoginSteps.ACCOUNT, LoginSteps.PASSWORD);
        screen = Robolectric.buildActivity(QueueActivity.class).setup();
        QueueActivity queue = screen.get();
        lineUp(queue, 0);
        pick(queue, "选择服务器", "华东");
        pick(queue, "华东", "天下无双");
        // A server that needs no queue ends at once, and a toast says so.
        until(() -> text(queue, R.id.text_view_channel).equals("排队结束"));
        assertEquals("天下无双当前无需排队", ShadowToast.getTextOfLatestToast());

        lineUp(queue, DialogInterface.BUTTON_NEGATIVE);
        pick(queue, "选择服务器", "华东");
        pick(queue, "华东", "紫禁之巅");
        until(() -> text(queue, R.id.text_view_position).equals("位置：40"));
        // HomeActions.dropPlace removes the account's place on the server side, so the screen ends
        // the queue, resets its fields and shows a dialog with the server's message.
        HomeActions.dropPlace(LoginSteps.ACCOUNT);
        until(() -> text(queue, R.id.text_view_channel).equals("排队结束"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("未在排队中", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("服务器：华东 紫禁之巅 | 排队结束 |  | 排队", shown(queue));
    }
}
