/*
 * Robolectric tests of the editor's render flow, run against a real ffmpeg process. Each editor
 * comes from Host with three solid-colour photos of different shapes. The tests cover an ffmpeg
 * that cannot start, the checks of the name dialog, and a successful render whose file is checked
 * with ffprobe. They also cover failing runs, a cancel during a run, and a first pass that fails
 * before the music pass.
 */
package com.dalnorel.xvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnorel.xvideo.model.Constance;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private EditorVideoActivity editor() throws Exception {
        // The photos are landscape, portrait and square, each a different colour.
        return Host.editor(Host.photo(folder.getRoot(), "a.jpg", 1600, 1200, Color.RED),
                Host.photo(folder.getRoot(), "b.jpg", 1200, 1600, Color.GREEN),
                Host.photo(folder.getRoot(), "c.jpg", 800, 800, Color.BLUE));
    }

    /** Opens the name dialog, types the name and presses Render; returns the dialog. */
    private static Dialog render(EditorVideoActivity editor, String name) {
        editor.findViewById(R.id.btnSave).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etNameFile)).setText(name);
        dialog.findViewById(R.id.btnRender).performClick();
        return dialog;
    }

    @Test
    public void ffmpegThatDoesNotRunGivesTheNotSupportDialogWhoseOkClosesTheEditor() throws Exception {
        // Points ffmpeg.path at a file that does not exist, so the editor's ffmpeg cannot run. The
        // finally block clears the property so later tests use the default again.
        System.setProperty("ffmpeg.path", new File(folder.getRoot(), "no-ffmpeg").getPath());
        try {
            EditorVideoActivity editor = editor();
            // The not-supported dialog is already showing once the editor opens.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the dismissal and the finish that it posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(editor.isFinishing());
        } finally {
            System.clearProperty("ffmpeg.path");
        }
    }

    @Test
    public void nameDialogSuggestsANameRefusesAnEmptyOneAndCancels() throws Exception {
        EditorVideoActivity editor = editor();
        editor.findViewById(R.id.btnSave).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etNameFile);
        // The suggested name is "video_slice" followed by digits.
        assertTrue(name.getText().toString().matches("video_slice\\d+"));
        name.setText("");
        dialog.findViewById(R.id.btnRender).performClick();
        // An empty name gives the toast and leaves the dialog open.
        assertEquals("name file null", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Cancel closes only the dialog; the editor stays open.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void renderMakesA900SquareMp4WithTheTrackAndClosesTheEditor() throws Exception {
        EditorVideoActivity editor = editor();
        render(editor, "my show");
        // The latest dialog right after Render is the progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        // waitUntil keeps the main looper running while ffmpeg works in the background.
        Host.waitUntil(editor::isFinishing);
        assertFalse(progress.isShowing());
        assertEquals("Create Video Success !", ShadowToast.getTextOfLatestToast());
        // The latest dialog at the end is a different one from the progress dialog, and it still
        // shows a "Current process : " line.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvPercen)).getText()
                .toString().startsWith("Current process : "));
        assertNotEquals(progress, ShadowDialog.getLatestDialog());

        String probe = Host.probe(new File(Constance.pathFolderSave, "my show.mp4"));
        // The output is 900 by 900 whatever the photos' shapes.
        assertTrue(probe, probe.contains("width=900\nheight=900"));
        // Counts the streams: split gives one part more than there are matches, so 2 streams give
        // 3 parts.
        assertEquals(probe, 2, probe.split("codec_type=").length - 1);
        assertTrue(probe, probe.contains("codec_type=video") && probe.contains("codec_type=audio"));
        Matcher duration = Pattern.compile("duration=([0-9.]+)").matcher(probe);
        assertTrue(duration.find());
        // The video must last nine seconds, give or take half a second.
        assertEquals(9.0, Double.parseDouble(duration.group(1)), 0.5);
    }

    @Test
    public void failingRunGivesTheErrorToastAndCancelKillsFfmpegWithoutSuccess() throws Exception {
        EditorVideoActivity editor = editor();
        // The track points at a file that does not exist, so the run fails.
        Constance.pathFromUri = new File(folder.getRoot(), "missing.mp3").getPath();
        render(editor, "broken");
        Host.waitUntil(() -> "There is Somthing error, please Try With other project".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
        // A failed run leaves the editor open and writes no file.
        assertFalse(new File(Constance.pathFolderSave, "broken.mp4").exists());

        render(editor, "cancelled");
        // Cancel in the progress dialog closes the editor at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogCancel).performClick();
        assertTrue(editor.isFinishing());
        long end = System.currentTimeMillis() + 8000;
        // Waits eight seconds of real time, so that a run left going would have had time to finish
        // and show its success toast.
        Host.waitUntil(() -> System.currentTimeMillis() > end);
        assertNotEquals("Create Video Success !", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Constance.pathFolderSave, "cancelled.mp4").exists());

        // Clears the toasts so the next wait cannot match the earlier error toast.
        ShadowToast.reset();
        new File(Constance.listPhotosExcute.get(0)).delete(); // the first pass fails: a frame is gone
        render(editor, "noFrame");
        Host.waitUntil(() -> "There is Somthing error, please Try With other project".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no music pass follows
    }
}
