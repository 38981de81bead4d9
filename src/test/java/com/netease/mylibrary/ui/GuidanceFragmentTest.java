/*
 * Checks GuidanceFragment as a first launch shows it. Host adds the fragment to a container and
 * acts as its GuidanceListener. The test expects four pages with one dot per page, the selected
 * dot following the page, and the last page's button calling onGuidanceFinished, which is when
 * Host stores the shown flag in AppPrefs.
 */
package com.netease.mylibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.netease.mylibrary.prefs.AppPrefs;
import com.netease.qiannvhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuidanceFragmentTest {

    /** Shows the guidance as the launch screen does and saves the shown-flag when told. */
    public static class Host extends FragmentActivity implements GuidanceListener {
        /**
         * Set only by onGuidanceFinished, so the test can tell that the button reached the
         * listener.
         */
        boolean finished;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The container needs this id because the transaction below adds the fragment into the
            // view with that id.
            container.setId(R.id.frame_layout_container);
            setContentView(container);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout_container, GuidanceFragment.newInstance()).commit();
        }

        public void onGuidanceFinished() {
            finished = true;
            AppPrefs.setGuidanceShown(this);
        }
    }

    @Test
    public void fourPagesWithDotsAndTheLastButtonFinishes() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Lets the fragment transaction commit and the pager lay out its pages before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) host.findViewById(R.id.view_pager);
        LinearLayout dots = (LinearLayout) host.findViewById(R.id.layout_guide_dots);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());

        // Jumps straight to the last page (index 3 of 4) without smooth scrolling, so one idle is
        // enough for the dots to update.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dots.getChildAt(3).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        // The flag is still unset after reaching the last page, because only the button stores it.
        assertFalse(AppPrefs.isGuidanceShown(host));
        // Searching the pager finds the button among its created pages.
        pager.findViewById(R.id.guidance_button).performClick();
        assertTrue(host.finished);
        assertTrue(AppPrefs.isGuidanceShown(host));
    }
}
