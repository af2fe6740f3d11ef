/*
 * Base for the app's fragments that loads a slide animation for each fragment transition, runs a
 * hook once an entering animation ends, declines back presses by default, and runs a cleanup hook
 * before the view is destroyed. Switching, popping and clearing fragments are passed through to
 * SwitchFragmentController with the given or current fragment manager.
 */
package com.dalnorel.xvideo.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalnorel.xvideo.R;
import com.dalnorel.xvideo.controller.SwitchFragmentController;

public abstract class BaseFragment extends Fragment implements Animation.AnimationListener, BaseActivity.IBackPressListener {

    @Override
    public Animation onCreateAnimation(int transit, boolean enter,
                                       int nextAnim) {
        super.onCreateAnimation(transit, enter, nextAnim);

        int currentAnimation = nextAnim;

        // A zero nextAnim means the transaction set no animation, so the right-slide enter
        // animation is used for exits as well as entries.
        if (currentAnimation == 0)
            currentAnimation = R.anim.fragment_slide_right_enter;

        Animation animation = AnimationUtils.loadAnimation(getActivity(), currentAnimation);

        if (animation != null) {
            // Only entering animations get this fragment as their listener, so
            // doSomeThingWhenAnimationEnd runs after the fragment comes in, not when it leaves.
            if (enter)
                animation.setAnimationListener(this);
        }

        return animation;
    }

    @Override
    public boolean onBackPressFragment() {
        return false;
    }

    public void doSomeThingWhenAnimationEnd() {
    }
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation != null) {
            // The listener is cleared so this animation object no longer calls back into this
            // fragment.
            animation.cancel();
            animation.setAnimationListener(null);
        }
        doSomeThingWhenAnimationEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onDestroyView() {
        // Subclass cleanup runs while the view still exists, before super.onDestroyView.
        destroyFragment();
        super.onDestroyView();
    }

    protected void destroyFragment() {

    }

    protected void popToFragmentByTag(FragmentManager pFragmentManager, String tag) {
        SwitchFragmentController.popToFragmentByTag(pFragmentManager, tag);
    }

    public void clearFragment() {
        SwitchFragmentController.clearFragment(getFragmentManager());
    }

    protected <T extends BaseFragment> void switchFragment(int containerView, FragmentManager pFragmentManager,T pBaseChildFragment, boolean isAddToBackstack) {
        SwitchFragmentController.switchFragment(containerView, pFragmentManager, pBaseChildFragment, isAddToBackstack);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
