/*
 * Starts the launcher activity that the package manager finds in the manifest, so the test does
 * not depend on a class name. It checks that the activity stays open and shows a three-page intro
 * pager with one indicator dot per page.
 */
package com.dalnorel.xvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.relex.circleindicator.CircleIndicator;

/** Starts the app as a launcher does: the activity that the manifest marks MAIN/LAUNCHER. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherActivityShowsTheIntroPager() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // The manifest gives only the class name, so it is loaded and checked to be an Activity
        // before Robolectric builds it.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        System.out.println("Started " + activity.getClass().getName() + " from the launcher intent");
        assertFalse(activity.isFinishing());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        // CircleIndicator adds one child view per pager page, so the two counts must match.
        assertEquals(3, ((CircleIndicator) activity.findViewById(R.id.indicator)).getChildCount());
    }
}
