package com.dalnorel.xvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The host's parts that the tests play: MediaStore, the pickers' answers, media files. */
final class Host {
    static final Map<String, String> MEDIA = new HashMap<>();

    /** MediaStore's _data column, by row id: the Uri's last segment or the selection's argument. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            String path = MEDIA.get(args != null ? args[0] : uri.getLastPathSegment());
            if (path != null) cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static Uri media(String kind, String id, String path) {
        MEDIA.put(id, path);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return Uri.parse("content://media/external/" + kind + "/media/" + id);
    }

    /** Answers the request that the activity started last. */
    static void answer(Activity activity, Intent data) {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                Activity.RESULT_OK, data);
    }

    /** The activity that from started last, created from its intent as the app does. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The menu opens the screen behind the given button. */
    static <T extends Activity> T fromMenu(int button, Class<T> expected) {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(button).performClick();
        return next(menu, expected);
    }

    /** Picks the photos in the menu and opens the editor once their frames are made. */
    static EditorVideoActivity editor(File... photos) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.btnDalnoRel).performClick();
        ArrayList<String> paths = new ArrayList<>();
        for (File photo : photos) paths.add(photo.getPath());
        answer(menu, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        // Frames come with the clock that the test moves: else each slide's motion runs it on by itself.
        ShadowChoreographer.setPaused(true);
        return next(menu, EditorVideoActivity.class);
    }

    static File photo(File dir, String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Runs the main looper until done, while background work (ffmpeg, AsyncTask) goes on. The clock
     * moves on too, so that a paused Choreographer draws the frames that hold the queue back.
     */
    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs ffmpeg or ffprobe and returns what it printed. */
    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** A file made by ffmpeg from lavfi sources, e.g. "sine=frequency=880:duration=3". */
    static File make(File file, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(file.getPath());
        run(command.toArray(new String[0]));
        return file;
    }

    /** The streams and duration of a media file, one key=value a line. */
    static String probe(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,codec_name,width,height,channels:format=duration",
                "-of", "default=nw=1", file.getPath());
    }
}
