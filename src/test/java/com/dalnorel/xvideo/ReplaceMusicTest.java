/*
 * Robolectric tests of the screen that replaces a video's audio, using inputs made by real ffmpeg.
 * Before each test a 2-second test-pattern video with a 440 Hz tone is made, along with a 3-second
 * 880 Hz mp3, and the screen is opened from the menu. pickVideo answers the picker with a primary
 * external-storage document Uri, and pickTrack with a MediaStore content Uri served by Host's
 * provider. The tests check path resolution and the track copy. They probe the output of each of
 * the three options, and check the refusals, the failures and a cancel.
 */
package com.dalnorel.xvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalnorel.xvideo.model.Constance;
import com.dalnorel.xvideo.utils.UtilGet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class ReplaceMusicTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private File video, track;
    private ReplaceMusic screen;

    @Before
    public void inputs() throws Exception {
        // -shortest ends the file at its shorter stream; both streams last 2 seconds.
        video = Host.make(new File(folder.getRoot(), "clip.mp4"), "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-c:v", "libx264", "-c:a", "aac", "-shortest");
        track = Host.make(new File(folder.getRoot(), "tone.mp3"), "-f", "lavfi", "-i", "sine=frequency=880:duration=3");
        screen = Host.fromMenu(R.id.btnReplaceMusicVideo, ReplaceMusic.class);
    }

    /** Picks the video in the document picker: primary:Movies/my clip.mp4 on external storage. */
    private Intent pickVideo() throws Exception {
        // The clip is copied to Movies under a name with a space, so the document id resolves to a
        // file that exists.
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        Files.copy(video.toPath(), new File(movies, "my clip.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        screen.findViewById(R.id.btnChoseFileVideo).performClick();
        // peek, not get, leaves the request queued, because Host.answer takes it from the queue.
        Intent request = shadowOf(screen).peekNextStartedActivity();
        Host.answer(screen, new Intent().setData(
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Movies/my clip.mp4")));
        return request;
    }

    private Intent pickTrack() {
        screen.findViewById(R.id.btnChoseFileAudio).performClick();
        Intent request = shadowOf(screen).peekNextStartedActivity();
        Host.answer(screen, new Intent().setData(Host.media("audio", "9", track.getPath())));
        return request;
    }

    /** Checks the option, names the output and starts; returns the name dialog. */
    private Dialog start(int option, String name) {
        // The option is checked before btnExect opens the name dialog.
        screen.findViewById(option).performClick();
        screen.findViewById(R.id.btnExect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etNameFile)).setText(name);
        dialog.findViewById(R.id.btnRender).performClick();
        return dialog;
    }

    private String convert(int option, String name, String toast) throws Exception {
        start(option, name);
        // Waits for the screen to finish, then checks the latest toast and probes the output file,
        // named name + ".mp4" in the save folder.
        Host.waitUntil(screen::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        return Host.probe(new File(Constance.pathFolderSave, name + ".mp4"));
    }

    @Test
    public void pickedVideoDocumentIsShownAsItsFilePath() throws Exception {
        Intent request = pickVideo();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        assertEquals("video/*", request.getType());
        // The shown path is the storage root plus "/Movies/my clip.mp4", resolved from the
        // "primary:" document id.
        assertEquals(Environment.getExternalStorageDirectory() + "/Movies/my clip.mp4",
                ((TextView) screen.findViewById(R.id.pathMp4File)).getText().toString());
    }

    @Test
    public void getPathReadsMediaDocumentsContentAndFileUris() {
        Context context = RuntimeEnvironment.getApplication();
        // "video:12" is looked up with _id=? and the argument "12", which Host's provider reads as
        // args[0].
        Uri mediaDocument = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "video:12");
        Host.media("video", "12", "/storage/DCIM/x.mp4");
        assertEquals("/storage/DCIM/x.mp4", UtilGet.getPath(context, mediaDocument));
        // A plain content Uri is queried with no arguments, so the provider takes the last
        // segment, "13".
        assertEquals("/storage/DCIM/y.mp4", UtilGet.getPath(context, Host.media("video", "13", "/storage/DCIM/y.mp4")));
        // A file Uri gives its path unchanged.
        assertEquals("/storage/DCIM/z.mp4", UtilGet.getPath(context, Uri.fromFile(new File("/storage/DCIM/z.mp4"))));
    }

    @Test
    public void pickedTrackIsCopiedToAudioConvert() throws Exception {
        // A stale file placed in the audio folder must be gone after a pick.
        File stale = new File(Constance.pathFolderMp3, "old.mp3");
        Files.write(stale.toPath(), new byte[]{1});
        Intent request = pickTrack();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // The track is picked with ACTION_PICK on MediaStore's audio Uri.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, request.getData());
        // The pick is copied as audio_convert.mp3, and that copy's path is what the screen shows.
        File copy = new File(Constance.pathFolderMp3, "audio_convert.mp3");
        assertEquals(copy.getPath(), ((TextView) screen.findViewById(R.id.pathAudioFile)).getText().toString());
        assertArrayEquals(Files.readAllBytes(track.toPath()), Files.readAllBytes(copy.toPath()));
        assertFalse(stale.exists());
    }

    @Test
    public void clearKeepsTheVideoStreamAndNoAudio() throws Exception {
        // Clear is the option checked by default.
        assertTrue(((RadioButton) screen.findViewById(R.id.rdClearAllAudiOnVideo)).isChecked());
        pickVideo();
        String probe = convert(R.id.rdClearAllAudiOnVideo, "cleared", "Convert Done !");
        assertTrue(probe, probe.contains("codec_type=video"));
        assertFalse(probe, probe.contains("codec_type=audio"));

        // A fresh screen from the menu writes to the same output name again.
        screen = Host.fromMenu(R.id.btnReplaceMusicVideo, ReplaceMusic.class);
        pickVideo();
        start(R.id.rdClearAllAudiOnVideo, "cleared"); // ffmpeg asks to overwrite: the closed input ends it
        Host.waitUntil(screen::isFinishing);
    }

    @Test
    public void replacePutsThePickedTrackInPlaceOfTheAudio() throws Exception {
        pickVideo();
        pickTrack();
        // Replace ends with the toast "Done", not "Convert Done !".
        String probe = convert(R.id.rdReplaceAll, "replaced", "Done");
        assertTrue(probe, probe.contains("codec_type=video"));
        // Exactly one audio stream remains, and it is mp3, the codec of the picked track.
        assertEquals(probe, 1, probe.split("codec_type=audio").length - 1);
        assertTrue(probe, probe.contains("codec_name=mp3"));
        // No dialog is left showing after replace.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    @Test
    public void addMergesTheAudioAndTheTrackIntoOneStereoAacTrack() throws Exception {
        pickVideo();
        pickTrack();
        String probe = convert(R.id.rdAddMusicTo, "my mix", "Convert Done !");
        assertTrue(probe, probe.contains("codec_type=video"));
        assertEquals(probe, 1, probe.split("codec_type=audio").length - 1);
        // Add leaves one stereo AAC track that holds both sounds.
        assertTrue(probe, probe.contains("codec_name=aac") && probe.contains("channels=2"));
    }

    @Test
    public void emptyNameMissingTrackAndCancelAreRefused() throws Exception {
        pickVideo();
        // An empty name gives the toast and leaves the dialog open, so the test dismisses it
        // itself.
        Dialog dialog = start(R.id.rdReplaceAll, "");
        assertEquals("name file null using default name ?", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // Without a track, replace and add are each refused with a toast, and the dialog after
        // Render is not showing.
        start(R.id.rdReplaceAll, "noTrack");
        assertEquals("File Audio Not Choose", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no run starts
        start(R.id.rdAddMusicTo, "noTrackToAdd");
        assertEquals("File Audio Not Choose", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A fresh screen has no video picked, so even clear is refused.
        screen = Host.fromMenu(R.id.btnReplaceMusicVideo, ReplaceMusic.class);
        start(R.id.rdClearAllAudiOnVideo, "noVideo");
        assertEquals("File Video Not Choose", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cancel in the name dialog finishes the screen.
        screen.findViewById(R.id.btnExect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unreadableVideoGivesTheErrorAloneAndReplaceStopsAtItsFirstStep() throws Exception {
        String error = "There is something error, please try again !";
        // A three-byte file stands as the video, so ffmpeg cannot read it.
        video = folder.newFile("broken.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        pickVideo();
        pickTrack();
        start(R.id.rdReplaceAll, "replaced");
        Host.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // A failing replace leaves the screen open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no second step
        assertFalse(screen.isFinishing());
        // Clear on the same video finishes the screen, but the latest toast is still the error.
        start(R.id.rdClearAllAudiOnVideo, "cleared");
        Host.waitUntil(screen::isFinishing);
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        screen = Host.fromMenu(R.id.btnReplaceMusicVideo, ReplaceMusic.class);
        pickVideo();
        pickTrack();
        // The run is cancelled while it is going. After three seconds the screen is finishing.
        start(R.id.rdReplaceAll, "cancelled");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogCancel).performClick();
        long end = System.currentTimeMillis() + 3000;
        Host.waitUntil(() -> System.currentTimeMillis() > end); // the failure comes after the cancel
        assertTrue(screen.isFinishing());
    }
}
