/*
 * Checks that TrackingActivity shows the "app_msg" extra in a dialog fragment tagged "app_msg",
 * both when it starts with that extra and when a later intent reaches the running screen through
 * newIntent.
 */
package com.netease.qiannvhelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrackingActivityTest {

    @Test
    public void appMsgShowsInADialogAlsoWhenTheIntentComesAgain() {
        ActivityController<TrackingActivity> controller = Robolectric.buildActivity(TrackingActivity.class,
                new Intent().putExtra("app_msg", "服务器维护")).setup();
        assertEquals("服务器维护", dialogText(controller.get()));

        ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("app_msg")).dismiss();
        // The first dialog is dismissed before the second intent comes, so the tag lookup
        // afterwards reaches the dialog opened for the new message.
        controller.newIntent(new Intent().putExtra("app_msg", "排队到你了"));
        assertEquals("排队到你了", dialogText(controller.get()));
    }

    private static String dialogText(TrackingActivity screen) {
        // Idling the main looper first lets pending fragment transactions and dialog creation run,
        // so the tagged fragment and its message view exist when read.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("app_msg");
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
