/*
 * Supplies a fixed three-page intro pager: the pager asks getCount for the page total and getItem
 * for each page, and each position from 0 to 2 gets a new FragmentIntro built from that same
 * index.
 */
package com.dalnorel.xvideo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalnorel.xvideo.fragment.FragmentIntro;

public class PagerIntro extends FragmentPagerAdapter {
    private static int NUM_ITEMS = 3;

    public PagerIntro(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        FragmentIntro fragment = null;
        switch (position) {
            case 0:
                fragment = FragmentIntro.newInstance(0);
                break;
            case 1:
                fragment = FragmentIntro.newInstance(1);
                break;
            case 2:
                fragment = FragmentIntro.newInstance(2);
                break;

            // Any position outside 0 to 2 lands here and returns null; with a count of 3 the pager
            // asks only for positions 0, 1 and 2.
            default:

                break;
        }

        return fragment;
    }
}
