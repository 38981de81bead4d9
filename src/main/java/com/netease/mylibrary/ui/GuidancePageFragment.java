/*
 * Pager page that shows one guidance image in an ImageView built in code, scaled with
 * CENTER_INSIDE. newInstance puts the drawable id into arguments, onCreate copies it into
 * imageResId, and onCreateView, which runs after onCreate, applies it.
 */
package com.netease.mylibrary.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class GuidancePageFragment extends Fragment {
    /**
     * The fragment argument holding the guidance image resource id.
     */
    private static final String ARG_IMAGE_RES_ID = "number";
    private int imageResId;

    public static GuidancePageFragment newInstance(int imageResId) {
        GuidancePageFragment fragment = new GuidancePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_RES_ID, imageResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(imageResId);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return imageView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Reading from arguments in onCreate also covers recreation by the fragment manager,
        // because arguments are restored with the fragment.
        imageResId = args.getInt(ARG_IMAGE_RES_ID);
    }
}
