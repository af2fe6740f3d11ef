/*
 * Base for fragment-hosting activities that sets the window to have no title bar and not be
 * fullscreen, plays a slide transition when opened and when finished, and routes the back key to
 * the fragment that the subclass returns from getCurrentFragment. That fragment gets the first
 * say, and the activity's default back handling runs only when there is no current fragment or its
 * onBackPressFragment returns false.
 */
package com.dalnorel.xvideo.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.dalnorel.xvideo.R;

public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup runs before super.onCreate because requestWindowFeature must be called
        // before any content is added.
        setScreenConfig();
        overrideEnterAnimation();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();

        // Called right after super.finish so this transition replaces the default closing
        // animation.
        overrideExitAnimation();
    }

    public void overrideEnterAnimation() {
        overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
    }

    public void overrideExitAnimation() {
        overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
    }

    protected void setScreenConfig() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        BaseFragment baseFragment = getCurrentFragment();
        if (baseFragment != null) {
            // A true return means the fragment consumed the back press, so the activity neither
            // closes nor pops anything.
            if (!baseFragment.onBackPressFragment())
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    public abstract BaseFragment getCurrentFragment();

    public interface IBackPressListener {
        public abstract boolean onBackPressFragment();
    }

}
