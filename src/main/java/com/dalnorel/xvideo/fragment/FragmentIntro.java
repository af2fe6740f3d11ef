/*
 * One intro page. newInstance stores the position in the arguments bundle, which the fragment
 * keeps when it is recreated, and onCreateView reads it back to pick the picture from the table.
 */
package com.dalnorel.xvideo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnorel.xvideo.R;
import com.dalnorel.xvideo.base.BaseFragment;

/**
 * One intro page; the position given to newInstance picks its picture.
 */
public class FragmentIntro extends BaseFragment {
    private static final String KEY_POSITION = "position";
    private static final int[] PICTURES = {R.drawable.intro_page_1, R.drawable.intro_page_2,
            R.drawable.intro_page_3};

    public static FragmentIntro newInstance(int position) {
        FragmentIntro fragment = new FragmentIntro();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imgIntro = (ImageView) inflater.inflate(R.layout.fragment_intro, container, false);
        // The position must be 0, 1 or 2, because any other value is out of bounds for PICTURES.
        // The cast needs the layout's root to be the ImageView itself.
        imgIntro.setImageResource(PICTURES[getArguments().getInt(KEY_POSITION)]);
        return imgIntro;
    }
}
