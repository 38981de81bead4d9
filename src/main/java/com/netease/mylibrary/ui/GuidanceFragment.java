/*
 * Runs an onboarding screen: a ViewPager shows one page per entry in guidanceImages, and a row of
 * dot indicators tracks the selected page. The pager adapter uses this fragment's child fragment
 * manager. That makes the last page a child fragment whose button can reach finishGuidance, which
 * then notifies the activity if it implements GuidanceListener. dotsLayout exists only between
 * onViewCreated and onDestroyView.
 */
package com.netease.mylibrary.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.qiannvhelper.R;

public class GuidanceFragment extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * Drawable ids in page order. The length sets both the page count and the dot count, and the
     * final entry gets the page with the finish button.
     */
    static final int[] guidanceImages = new int[] {
            R.drawable.guidance_image_1,
            R.drawable.guidance_image_2,
            R.drawable.guidance_image_3,
            R.drawable.guidance_image_4,
    };

    private LinearLayout dotsLayout;
    /**
     * Set by onPageSelected and read by addDots to decide which dot starts out selected.
     */
    private int currentPosition = 0;
    private GuidanceListener listener;

    public static GuidanceFragment newInstance() {
        return new GuidanceFragment();
    }

    private void addDots(int num) {
        // Converts 7 dp to pixels; at a density of 2.0, leftAndRight is 14 px of padding on each
        // side of a dot.
        final float scale = getResources().getDisplayMetrics().density;
        int leftAndRight = (int)(7 * scale);
        for (int i = 0; i < num; ++i) {
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(R.drawable.dot);
            iv.setPadding(leftAndRight, 0, leftAndRight, 0);
            dotsLayout.addView(iv);
        }
        // This needs more dots than currentPosition; with 4 images and position 0, the first dot
        // starts selected.
        dotsLayout.getChildAt(currentPosition).setSelected(true);
    }

    /**
     * Called by LastGuidancePageFragment's button; does nothing if no GuidanceListener is
     * attached.
     */
    public void finishGuidance() {
        if (listener != null) {
            listener.onGuidanceFinished();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guidance,container,false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GuidanceListener) {
            listener = (GuidanceListener) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setClickable(true);
        viewPager.setBackgroundColor(Color.WHITE);
        viewPager.addOnPageChangeListener(this);
        dotsLayout = (LinearLayout)view.findViewById(R.id.layout_guide_dots);
        // Adds one dot per image, which matches the page count that GuidancePagerAdapter.getCount
        // reports.
        addDots(guidanceImages.length);
        // The child fragment manager makes the page fragments children of this one, which is how
        // LastGuidancePageFragment finds this fragment through getParentFragment.
        viewPager.setAdapter(new GuidancePagerAdapter(this, this.getChildFragmentManager()));
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        for (int pos = 0; pos < dotsLayout.getChildCount(); ++pos) {
            dotsLayout.getChildAt(pos).setSelected(pos == position);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the destroyed layout; the next onViewCreated looks it up again.
        dotsLayout = null;
    }
}
