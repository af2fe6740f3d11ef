/*
 * Checks two features under Robolectric. The saved-videos screen must list the files in
 * Constance.pathFolderSave by name and open a tapped one in a video viewer. The fragment
 * navigation in BaseFragment and SwitchFragmentController must tag each fragment with its class
 * name, add back stack entries only for switches that ask for them, pop back to a tag, and clear
 * the stack. The first test writes two files into the save folder itself, so its second listing
 * depends on those writes and not on earlier state.
 */
package com.dalnorel.xvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dalnorel.xvideo.base.BaseFragment;
import com.dalnorel.xvideo.controller.SwitchFragmentController;
import com.dalnorel.xvideo.fragment.FragmentIntro;
import com.dalnorel.xvideo.model.Constance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {

    /** A screen's fragment that navigates through BaseFragment. */
    public static class Screen extends BaseFragment {
        /**
         * Gives the test a way to call BaseFragment's switchFragment from a fragment; passing true
         * adds a back stack entry, which the test counts later.
         */
        void show(FragmentManager manager, int container, BaseFragment next) {
            switchFragment(container, manager, next, true);
        }

        void popTo(FragmentManager manager, String tag) {
            popToFragmentByTag(manager, tag);
        }
    }

    @Test
    public void savedVideosAreListedByNameAndOpenInThePlayer() throws Exception {
        // With nothing saved, the screen must still open, with an empty list.
        ActivityFileLoaded empty = Host.fromMenu(R.id.imgSaved, ActivityFileLoaded.class);
        assertEquals(0, ((ListView) empty.findViewById(R.id.listVideo)).getAdapter().getCount());

        // b is written before a, so the a-then-b order checked below can only come from sorting by
        // name; one byte is enough because only names are listed.
        Files.write(new File(Constance.pathFolderSave, "b.mp4").toPath(), new byte[]{1});
        Files.write(new File(Constance.pathFolderSave, "a.mp4").toPath(), new byte[]{1});
        ActivityFileLoaded saved = Host.fromMenu(R.id.imgSaved, ActivityFileLoaded.class);
        ListView list = saved.findViewById(R.id.listVideo);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a.mp4", list.getAdapter().getItem(0));
        assertEquals("b.mp4", list.getAdapter().getItem(1));
        // Tapping row 0 must start a view intent for the file behind that row, a.mp4 in the save
        // folder.
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(Uri.fromFile(new File(Constance.pathFolderSave, "a.mp4")), view.getData());
    }

    @Test
    public void fragmentsAreSwitchedByClassTagPoppedToATagAndCleared() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // The container id must exist in the view hierarchy, since a fragment transaction into an
        // id that has no view fails when it runs.
        int container = View.generateViewId();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(container);
        activity.setContentView(frame);
        FragmentManager manager = activity.getSupportFragmentManager();

        Screen home = new Screen();
        // Passing false adds no back stack entry, so the count stays 0 and a later clear returns
        // to this fragment.
        SwitchFragmentController.switchFragment(container, manager, home, false);
        // Commits run later, so each step is executed before it is checked.
        manager.executePendingTransactions();
        assertSame(home, manager.findFragmentByTag(Screen.class.getName()));
        assertEquals(0, manager.getBackStackEntryCount());

        FragmentIntro intro = FragmentIntro.newInstance(1);
        home.show(manager, container, intro);
        manager.executePendingTransactions();
        // A second switch with a back stack entry brings the count to 2.
        home.show(manager, container, new Screen());
        manager.executePendingTransactions();
        assertEquals(2, manager.getBackStackEntryCount());

        // Popping to the intro's tag removes only the entry above it: 2 entries become 1, and the
        // intro is shown again under its class-name tag.
        home.popTo(manager, FragmentIntro.class.getName());
        manager.executePendingTransactions();
        assertEquals(1, manager.getBackStackEntryCount());
        assertSame(intro, manager.findFragmentById(container));
        assertSame(intro, manager.findFragmentByTag(FragmentIntro.class.getName()));

        // Clearing from the intro removes every entry, which brings back the first fragment that
        // was added without one.
        intro.clearFragment();
        manager.executePendingTransactions();
        assertEquals(0, manager.getBackStackEntryCount());
        assertSame(home, manager.findFragmentById(container));
    }
}
