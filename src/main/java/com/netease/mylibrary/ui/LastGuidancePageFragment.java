/*
 * Final guidance page. It inflates a layout holding the image and a finish button, and a tap on
 * that button calls finishGuidance on the parent GuidanceFragment. As in GuidancePageFragment, the
 * drawable id travels through arguments, is read in onCreate and is applied in onCreateView, so
 * the id must be present in the arguments before onCreate runs.
 */
package com.netease.mylibrary.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.netease.qiannvhelper.R;

public class LastGuidancePageFragment extends Fragment implements View.OnClickListener {
    /**
     * The fragment argument holding the guidance image resource id.
     */
    private static final String ARG_IMAGE_RES_ID = "number";
    private int imageResId;

    public static LastGuidancePageFragment newInstance(int imageResId) {
        LastGuidancePageFragment fragment = new LastGuidancePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_RES_ID, imageResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guidance_last, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.guidance_imageview);
        imageView.setImageResource(imageResId);
        Button button = (Button) rootView.findViewById(R.id.guidance_button);
        // The fragment is its own click listener; onClick checks the view id before acting.
        button.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        imageResId = args.getInt(ARG_IMAGE_RES_ID);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guidance_button) {
            // This works because GuidanceFragment builds its pager with its child fragment
            // manager, which makes it this page's parent; hosted anywhere else, the cast or the
            // call would fail.
            GuidanceFragment fragment = (GuidanceFragment)(getParentFragment());
            fragment.finishGuidance();
        }
    }
}
