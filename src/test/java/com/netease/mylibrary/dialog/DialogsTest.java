/*
 * Checks the library's dialog fragments under Robolectric by showing each one on a Host activity
 * and pressing its buttons. show() commits a fragment, drains the main looper and returns the
 * newest dialog Robolectric recorded. click() presses one button and drains again, so listeners,
 * dismissals and started intents have run before the asserts. The tests cover the message, confirm
 * and finish dialogs, and the update dialog's download intent, its ignore flag saved through
 * AppPrefs, and its exit button when the release is enforced.
 */
package com.netease.mylibrary.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.netease.mylibrary.params.VersionInfo;
import com.netease.mylibrary.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Activity that hosts the dialogs and is their ConfirmListener, so a confirm dialog's answer
     * can be seen from the test.
     */
    public static class Host extends AppCompatActivity implements ConfirmListener {
        /**
         * Answers in the order they arrive, each as "ok <tag>" or "cancel <tag>", so one
         * toString() checks both the order and the fragment tag passed back.
         */
        final List<String> answers = new ArrayList<>();

        public void onOk(String tag) {
            answers.add("ok " + tag);
        }

        public void onCancel(String tag) {
            answers.add("cancel " + tag);
        }
    }

    /**
     * DialogFragment.show commits a fragment transaction that runs later on the main looper, so
     * the idle is what creates the dialog; without it getLatestDialog could return an older dialog
     * or none.
     */
    static Dialog show(Host host, DialogFragment dialog, String tag) {
        dialog.show(host.getSupportFragmentManager(), tag);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int which) {
        // The fragments build different dialog classes (the update dialog is cast to the framework
        // AlertDialog below), so the button is fetched through whichever type the dialog has; any
        // other Dialog fails the cast.
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageConfirmAndFinishDialogs() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Dialog message = show(host, MessageDialog.newInstance("关于本应用"), "about");
        assertEquals("关于本应用", ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        // The message dialog hides its negative button and leaves only the positive one.
        assertEquals(View.GONE, ((AlertDialog) message).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(message, DialogInterface.BUTTON_POSITIVE);
        assertFalse(message.isShowing());

        Dialog confirm = show(host, ConfirmDialog.newInstance("解除绑定？", "取消", "确定"), "unbind");
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        // A fresh instance under the same tag answers the negative button, so the list must read
        // ok then cancel.
        click(show(host, ConfirmDialog.newInstance("解除绑定？", "取消", "确定"), "unbind"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[ok unbind, cancel unbind]", host.answers.toString());

        Dialog finish = show(host, FinishActivityDialog.newInstance("出错了"), "error");
        click(finish, DialogInterface.BUTTON_POSITIVE);
        // The finish dialog's positive button ends the host activity itself, not just the dialog.
        assertTrue(host.isFinishing());
    }

    @Test
    public void updateDialogDownloadsIgnoresOrClosesTheHostWhenEnforced() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        VersionInfo version = new VersionInfo();
        version.versionCode = 9;
        version.title = "1.0.5 版本";
        version.content = "新功能";
        version.url = "http://apps.example/files/app-1.0.5.apk";
        Dialog dialog = show(host, UpdateDialog.newInstance(version), "version_dialog");
        assertEquals("新功能", shadowOf((android.app.AlertDialog) dialog).getMessage().toString());
        assertEquals("1.0.5 版本", shadowOf((android.app.AlertDialog) dialog).getTitle().toString());
        // The update dialog cannot be dismissed by back or an outside touch, so only its buttons
        // close it.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the release URL with an ACTION_VIEW intent and leaves the host
        // running.
        Intent download = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(version.url, download.getDataString());
        assertFalse(host.isFinishing());

        // Without enforce, the negative button stores the version with ignore set, keeping
        // versionCode 9, and does not finish the host.
        click(show(host, UpdateDialog.newInstance(version), "version_dialog"), DialogInterface.BUTTON_NEGATIVE);
        VersionInfo saved = AppPrefs.loadVersionInfo(host);
        assertEquals(9, saved.versionCode);
        assertTrue(saved.ignore);
        assertFalse(host.isFinishing());

        // With enforce set, the negative button gets a different label and finishes the host
        // instead of storing an ignore.
        version.enforce = true;
        dialog = show(host, UpdateDialog.newInstance(version), "version_dialog");
        assertEquals("退出", ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.isFinishing());
    }
}
