/*
 * Drives the slideshow editor under Robolectric with native graphics, so photos decode to real
 * pixels that can be checked. Each test makes three solid-colour photos of different widths, 1600,
 * 1200 and 1000, so the width of the bitmap on screen tells which slide is showing. The tests
 * follow the preview on the main looper's clock. They cover photo picking and framing, slide
 * timing with music, the play button and the panel toggle, leaving the editor, the duration
 * dialog, and music picking. Photo frames and copied tracks go to shared folders in Constance,
 * which the tests expect to be cleared of stale files.
 */
package com.dalnorel.xvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnorel.xvideo.model.Constance;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private File wide, tall, square;

    @Before
    public void photos() throws Exception {
        wide = Host.photo(folder.getRoot(), "wide.jpg", 1600, 1200, Color.RED);
        tall = Host.photo(folder.getRoot(), "tall.jpg", 1200, 1600, Color.GREEN);
        square = Host.photo(folder.getRoot(), "square.jpg", 1000, 1000, Color.BLUE);
    }

    /** Moves the clock in steps of 100 ms, so that each timer runs at its own time. */
    private static void idleFor(long millis) {
        // For 250 ms the loop idles 100, 100, then 50 ms; one long idle could skip the point at
        // which a slide's timer should run.
        for (long step = 0; step < millis; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - step)));
        }
    }

    /** The width of the photo that the slide shows: each test photo has its own. */
    private static int slideWidth(EditorVideoActivity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imgSlice)).getDrawable()).getBitmap().getWidth();
    }

    private static int playIcon(EditorVideoActivity editor) {
        // Gives the resource id that the play button's drawable came from, which is compared with
        // R.drawable ids.
        return shadowOf(((ImageView) editor.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
    }

    private static int panel(EditorVideoActivity editor) {
        return editor.findViewById(R.id.llAddFuntion).getVisibility();
    }

    private static String text(EditorVideoActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedPhotosBecomeFittedCenteredFramesAndABadFileFails() throws Exception {
        // A stale frame left from an earlier run must be deleted when a new pick is made, even if
        // that pick fails.
        File currentExect = new File(Environment.getExternalStorageDirectory(), "videosliceshow/currentExect");
        currentExect.mkdirs();
        File stale = new File(currentExect, "image_05.PNG");
        Files.write(stale.toPath(), new byte[]{1});
        // An empty file with a .jpg name cannot be decoded, so the pick must fail with a toast and
        // start no editor.
        File notAnImage = folder.newFile("notes.jpg");
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.btnDalnoRel).performClick();
        Host.answer(menu, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Arrays.asList(wide.getPath(), notAnImage.getPath()))));
        Host.waitUntil(() -> "Image Create Fails, Please Try Again !".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(stale.exists());

        Host.editor(wide, tall);
        // Frames are named by their position in the pick, image_00 then image_01.
        assertEquals(Arrays.asList(currentExect + "/image_00.PNG", currentExect + "/image_01.PNG"), Constance.listPhotosExcute);
        Bitmap landscape = BitmapFactory.decodeFile(Constance.listPhotosExcute.get(0));
        // Frames are 900 by 900. The 1600x1200 photo scales by 900/1600 to 900x675 and is centred
        // with (900-675)/2 = 112.5, so rows 112 to 786 are filled and the rows just outside them
        // are transparent.
        assertEquals(900, landscape.getWidth());
        assertEquals(900, landscape.getHeight());
        assertEquals(0, Color.alpha(landscape.getPixel(450, 111)));
        assertTrue(Color.red(landscape.getPixel(450, 112)) > 240);
        assertEquals(255, Color.alpha(landscape.getPixel(450, 786)));
        assertEquals(0, Color.alpha(landscape.getPixel(450, 787)));
        Bitmap portrait = BitmapFactory.decodeFile(Constance.listPhotosExcute.get(1));
        // The 1200x1600 photo becomes 675 wide, so the same bounds apply to columns.
        assertEquals(0, Color.alpha(portrait.getPixel(111, 450)));
        assertEquals(255, Color.alpha(portrait.getPixel(112, 450)));
        assertEquals(255, Color.alpha(portrait.getPixel(786, 450)));
        assertEquals(0, Color.alpha(portrait.getPixel(787, 450)));
    }

    @Test
    public void previewShowsEachSlideWithMusicAndClockThenTheFunctionPanel() {
        EditorVideoActivity editor = Host.editor(wide, tall, square);
        // mp is private, so it is read by reflection to ask whether music is playing.
        MediaPlayer player = ReflectionHelpers.getField(editor, "mp");
        idleFor(1000);
        assertTrue(player.isPlaying());
        assertEquals(1600, slideWidth(editor));
        // Each slide's animation lasts 5000 ms, so slides change at 6 s and 11 s in the idles
        // below.
        assertEquals(5000, editor.findViewById(R.id.imgSlice).getAnimation().getDuration());
        assertEquals("0:16", text(editor, R.id.startTime));
        assertEquals("0:17", text(editor, R.id.endTime));
        assertEquals(5, ((SeekBar) editor.findViewById(R.id.seekbar)).getProgress());
        // The function panel stays hidden while the preview plays.
        assertEquals(View.INVISIBLE, panel(editor));
        idleFor(5000);
        assertEquals(1200, slideWidth(editor));
        idleFor(5000);
        assertEquals(1000, slideWidth(editor));
        // At 17 s the show has ended on its last slide, music has stopped, the icon is back to
        // play and the panel is shown.
        idleFor(6000);
        assertEquals(1000, slideWidth(editor));
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.video_music_play, playIcon(editor));
        assertEquals(View.VISIBLE, panel(editor));
    }

    @Test
    public void playButtonStopsAndRestartsFromTheFirstSlideAndTouchTogglesThePanel() {
        EditorVideoActivity editor = Host.editor(wide, tall, square);
        MediaPlayer player = ReflectionHelpers.getField(editor, "mp");
        // At 5.5 s the second photo is showing.
        idleFor(5500);
        assertEquals(1200, slideWidth(editor));
        editor.findViewById(R.id.btnPlay).performClick();
        assertFalse(player.isPlaying());
        // Stopping must also clear the slide animation; the 20 s idle then shows that no timer
        // moves the slides on.
        assertNull(editor.findViewById(R.id.imgSlice).getAnimation());
        assertEquals(R.drawable.video_music_play, playIcon(editor));
        assertEquals(View.VISIBLE, panel(editor));
        idleFor(20000);
        assertEquals(1200, slideWidth(editor));

        editor.findViewById(R.id.btnPlay).performClick();
        idleFor(100);
        assertTrue(player.isPlaying());
        // Playing again restarts from the first photo, not from the one where it stopped.
        assertEquals(1600, slideWidth(editor));
        assertEquals(R.drawable.video_music_pause, playIcon(editor));
        assertEquals(View.INVISIBLE, panel(editor));

        View slide = editor.findViewById(R.id.imgSlice);
        long now = SystemClock.uptimeMillis();
        // While the panel is hidden, a touch shows it and a second touch hides it with GONE, not
        // INVISIBLE.
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, panel(editor));
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, panel(editor));

        Constance.listPhotos = null; // e.g. the editor comes back after the app's process was ended
        // With no photos, play must still toggle without failing and end on the play icon after
        // two clicks.
        EditorVideoActivity empty = Robolectric.setupActivity(EditorVideoActivity.class);
        empty.findViewById(R.id.btnPlay).performClick();
        empty.findViewById(R.id.btnPlay).performClick();
        assertEquals(R.drawable.video_music_play, playIcon(empty));
    }

    @Test
    public void leavingTheEditorReleasesThePlayerAndStopsTheSlides() {
        EditorVideoActivity editor = Host.editor(wide, tall, square);
        MediaPlayer player = ReflectionHelpers.getField(editor, "mp");
        idleFor(1000);
        editor.findViewById(R.id.btnBack).performClick();
        // Back alone may not destroy the activity under Robolectric, so onDestroy is called
        // directly.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(editor);
        idleFor(6000);
        // Six seconds later the first photo is still shown, so no slide timer outlived the editor.
        assertEquals(1600, slideWidth(editor));
        // END is the state that MediaPlayer.release() leaves, so the player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void durationDialogListsTwoToSevenSecondsAndRestartsWithThePickedOne() {
        EditorVideoActivity editor = Host.editor(wide, tall, square);
        // After 18 s the preview has ended, so the dialog is opened while nothing plays.
        idleFor(18000);
        editor.findViewById(R.id.llDuration).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvClose).performClick();
        assertFalse(dialog.isShowing());

        editor.findViewById(R.id.llDuration).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        assertEquals(6, list.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            // Rows run from 2 s to 7 s, row i showing i + 2.
            assertEquals((i + 2) + " s", row.getText().toString());
        }
        // Row 1 is 3 s: the dialog closes and the preview restarts with 3 s slides, changing
        // slides at 3 s.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertFalse(dialog.isShowing());
        idleFor(100);
        assertEquals("0:11", text(editor, R.id.endTime));
        assertEquals(1600, slideWidth(editor));
        idleFor(3000);
        assertEquals(1200, slideWidth(editor));
        idleFor(7800);
        editor.findViewById(R.id.btnPlay).performClick(); // still playing at 10.9 s: this stops it
        assertEquals(R.drawable.video_music_play, playIcon(editor));

        // The same list still answers clicks after the dialog was closed.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idleFor(11100);
        editor.findViewById(R.id.btnPlay).performClick(); // ended at 11 s: this starts it again
        assertEquals(R.drawable.video_music_pause, playIcon(editor));
    }

    @Test
    public void pickedTrackIsCopiedAndThePreviewRestartsWithIt() throws Exception {
        EditorVideoActivity editor = Host.editor(wide, tall, square);
        idleFor(5500);
        editor.findViewById(R.id.lladdMusic).performClick();
        // Peeked, not taken, so that the result can still be delivered to this request.
        Intent pick = shadowOf(editor).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // A track left in the music folder must be removed when a new one is copied in.
        File stale = new File(Constance.pathFolderMp3, "old.mp3");
        Files.write(stale.toPath(), new byte[]{1});
        File track = folder.newFile("track.mp3");
        Files.write(track.toPath(), new byte[]{4, 5, 6, 7});
        // The result's data is a media-store uri for the track, which the editor resolves to a
        // file path.
        Host.answer(editor, new Intent().setData(Host.media("audio", "7", track.getPath())));

        File copy = new File(Constance.pathFolderMp3, "haha.mp3");
        // The track is copied to haha.mp3 in the music folder byte for byte, and that copy's path
        // becomes the one used for playback.
        assertEquals(copy.getAbsolutePath(), Constance.pathFromUri);
        assertArrayEquals(new byte[]{4, 5, 6, 7}, Files.readAllBytes(copy.toPath()));
        assertFalse(stale.exists());
        // The preview restarts from the first photo with music playing.
        idleFor(100);
        assertEquals(1600, slideWidth(editor));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(editor, "mp")).isPlaying());
        idleFor(4500); // the stopped preview would have shown its third photo by now
        assertEquals(1600, slideWidth(editor));
    }
}
