/*
 * Robolectric tests of the intro and the menu. The intro must show three pages, each with its own
 * picture, and an indicator that follows the pager. Its start button must store a launch flag and
 * open the menu, and later launches must skip the intro. The menu must create its folders, set the
 * Constance paths and copy the bundled track only when it is missing. Its buttons must carry
 * labels and open the photo picker, the replacer and the saved videos without closing the menu.
 */
package com.dalnorel.xvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.xvideo.model.Constance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import me.relex.circleindicator.CircleIndicator;

@RunWith(RobolectricTestRunner.class)
public class IntroMenuTest {

    @Test
    public void introShowsThreePagesWithTheirOwnPictureAndAFollowingIndicator() {
        // visible() attaches and lays out the window, so the pager creates its pages and the
        // indicator its dots.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().visible().get();
        assertTrue(intro.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // The intro must have set the slide-from-the-right enter animation.
        assertEquals(R.anim.fragment_slide_right_enter, shadowOf(intro).getPendingTransitionEnterAnimationResourceId());
        ViewPager pager = intro.findViewById(R.id.pager);
        CircleIndicator indicator = intro.findViewById(R.id.indicator);
        assertEquals(3, indicator.getChildCount());
        Set<Integer> pictures = new HashSet<>();
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            // Runs a second of posted work on the main looper, so the pager and the indicator
            // reach their state for the new page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Fragment fragment = intro.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
            ImageView picture = (ImageView) fragment.getView();
            // The set collects the drawable resource each page was created from. A size of three
            // means no two pages share a picture.
            pictures.add(shadowOf(picture.getDrawable()).getCreatedFromResId());
            for (int dot = 0; dot < 3; dot++) {
                if (dot != page) {
                    // The dot of the current page must be more opaque than each of the other dots.
                    assertTrue(indicator.getChildAt(page).getAlpha() > indicator.getChildAt(dot).getAlpha());
                }
            }
        }
        assertEquals(3, pictures.size());
    }

    @Test
    public void startStoresTheFlagOpensTheMenuAndLaterLaunchesSkipTheIntro() {
        IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
        intro.findViewById(R.id.imgStartMain).performClick();
        // Tapping start stores 1 under key_start_home in the name_share preferences.
        assertEquals(1, intro.getSharedPreferences("name_share", Context.MODE_PRIVATE).getInt("key_start_home", 0));
        assertTrue(intro.isFinishing());
        assertEquals(MenuActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        IntroActivity later = Robolectric.setupActivity(IntroActivity.class);
        // On a second launch the stored flag is already 1, so the intro finishes and opens the
        // menu without any tap.
        assertTrue(later.isFinishing());
        assertEquals(MenuActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuMakesItsFoldersAndCopiesTheTrackOnlyWhenAbsent() throws Exception {
        Robolectric.setupActivity(MenuActivity.class);
        // The folders live under "videosliceshow" on external storage.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/videosliceshow";
        assertTrue(new File(root, "currentExect").isDirectory());
        assertEquals(root + "/savevideo", Constance.pathFolderSave);
        assertEquals(root + "/audio", Constance.pathFolderMp3);
        assertTrue(new File(Constance.pathFolderSave).isDirectory());
        assertTrue(new File(Constance.pathFolderMp3).isDirectory());
        File track = new File(root, "music_romantic.mp3");
        // pathFromUri points at the copied track.
        assertEquals(track.getPath(), Constance.pathFromUri);
        byte[] bundled;
        // The bundled asset is read so the copy can be compared with it byte for byte.
        try (InputStream in = Robolectric.setupActivity(MenuActivity.class).getAssets().open("music_romantic.mp3")) {
            bundled = in.readAllBytes();
        }
        assertArrayEquals(bundled, Files.readAllBytes(track.toPath()));

        // The track is overwritten with three bytes. If the next menu launch copied the track
        // again, the asset's bytes would come back.
        Files.write(track.toPath(), new byte[]{1, 2, 3});
        Robolectric.setupActivity(MenuActivity.class);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(track.toPath()));
    }

    @Test
    public void menuButtonsSayWhatTheyDoAndOpenPickerReplacerAndSavedVideos() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        for (int button : new int[]{R.id.btnDalnoRel, R.id.btnReplaceMusicVideo, R.id.imgSaved}) {
            // Each button's label is the second child of the button's parent.
            View word = ((ViewGroup) menu.findViewById(button).getParent()).getChildAt(1);
            assertNotEquals("", ((TextView) word).getText().toString());
        }
        menu.findViewById(R.id.btnDalnoRel).performClick();
        // The photo picker is asked for 9 photos.
        assertEquals(9, shadowOf(menu).getNextStartedActivity().getIntExtra("PHOTO_COUNT", 0));
        menu.findViewById(R.id.btnReplaceMusicVideo).performClick();
        assertEquals(ReplaceMusic.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.imgSaved).performClick();
        assertEquals(ActivityFileLoaded.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertFalse(menu.isFinishing());
    }
}
