package com.dalnorel.xvideo.controller;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dalnorel.xvideo.base.BaseFragment;

/**
 * Fragment navigation behind BaseFragment. Each fragment is tagged with its class name.
 */
public class SwitchFragmentController {

    public static <T extends BaseFragment> void switchFragment(int containerView,
            FragmentManager fragmentManager, T fragment, boolean isAddToBackstack) {
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(containerView, fragment, tag);
        if (isAddToBackstack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /**
     * Pops the back stack until the entry of that tag is on top again.
     */
    public static void popToFragmentByTag(FragmentManager fragmentManager, String tag) {
        fragmentManager.popBackStack(tag, 0);
    }

    public static void clearFragment(FragmentManager fragmentManager) {
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
