/*
 * Main menu that prepares storage folders, copies a bundled MP3 asset there, and routes taps to a
 * multi-photo picker, a music replacement screen or a saved-files list. Picked photo paths go into
 * the shared Constance.listPhotos. A background task then letterboxes each photo onto a square PNG
 * in a working folder and collects the written paths in Constance.listPhotosExcute. It opens the
 * video editor only if every photo succeeded. createFolder must run before prepareImageBefore,
 * since it sets the working folder path the task writes into.
 */
package com.dalnorel.xvideo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lib.rose.hope.comon.ConnectionNet;
import com.dalnorel.xvideo.base.BaseActivity;
import com.dalnorel.xvideo.base.BaseFragment;
import com.dalnorel.xvideo.model.Constance;
import com.dalnorel.xvideo.utils.DirectoryCleaner;

import io.github.wangeason.multiphotopicker.utils.PhotoPickerIntent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MenuActivity extends BaseActivity implements View.OnClickListener {

    //khai bao bien menu
    private ImageView btnDalnoRel, btnReplaceMusicVideo, imgSaved;

    /**
     * Cleared by the background task when any picked photo fails to decode or to be written. After
     * the task it chooses between opening the editor and showing an error toast.
     */
    public boolean isCreateDone = true;

    /**
     * Working folder for prepared PNGs; set by createFolder in onCreate and handed to
     * deleteDirectory before each new batch.
     */
    private String pathFolderExectCurrent;

    /**
     * Ties the picker's result back to this screen in onActivityResult.
     */
    private static final int REQUEST_CODE = 23342;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        ConnectionNet.runSer(MenuActivity.this);
        findViews();

        // Both folder helpers run on every creation. mkdirs is only called when a folder is
        // missing, so repeat launches leave existing folders in place.
        createFolder();
        createFolderSaveVideo();
    }

    private void findViews() {
        btnDalnoRel = (ImageView)findViewById(R.id.btnDalnoRel);
        btnReplaceMusicVideo = (ImageView)findViewById(R.id.btnReplaceMusicVideo);
        imgSaved = (ImageView)findViewById(R.id.imgSaved);
        btnDalnoRel.setOnClickListener(this);
        btnReplaceMusicVideo.setOnClickListener(this);
        imgSaved.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        if (v == btnDalnoRel) {
            PhotoPickerIntent intent =
                    new PhotoPickerIntent(MenuActivity.this);
            // At most nine photos, so indices stay 0..8 and every generated name takes the
            // image_0N form.
            intent.setPhotoCount(9);
            intent.setShowCamera(true);
            intent.setShowGif(true);
            intent.setMultiChoose(true);
            startActivityForResult(intent, REQUEST_CODE);
        } else if (v == btnReplaceMusicVideo) {
            startAcvity(ReplaceMusic.class);
        } else if (v == imgSaved) {
            startAcvity(ActivityFileLoaded.class);
        }
    }

    /**
     * Starts the given activity with no extras; used for the two screens that need no picked
     * photos.
     */
    public void startAcvity(Class classtoGo) {
        Intent intent = new Intent(MenuActivity.this, classtoGo);
        startActivity(intent);
    }

    @Override public BaseFragment getCurrentFragment() {
        return null;
    }

    public void createFolder() {
        pathFolderExectCurrent =
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/videosliceshow/currentExect";
        File fileCurrentExect = new File(pathFolderExectCurrent);
        if (!fileCurrentExect.exists()) {
            fileCurrentExect.mkdirs();
        }
    }

    /**
     * Sets the shared save and audio paths in Constance, creates both folders if absent, and
     * copies the bundled music_romantic.mp3 into the base folder only when it is not already
     * there. Constance.pathFromUri is set to that MP3 path even if the copy failed, because
     * copyFile only logs errors.
     */
    public void createFolderSaveVideo() {
        Constance.pathFolderSave =
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/videosliceshow/savevideo";
        Constance.pathFolderMp3 = Environment.getExternalStorageDirectory().getAbsolutePath()+
                "/videosliceshow/audio";
        File fileCurrentExect = new File(Constance.pathFolderMp3);
        if (!fileCurrentExect.exists()) {
            fileCurrentExect.mkdirs();
        }
        File fileSave = new File(Constance.pathFolderSave);
        if (!fileSave.exists()) {
            fileSave.mkdirs();
        }
        File fileMp3Temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+
                "/videosliceshow/music_romantic.mp3");
        if (!fileMp3Temp.exists()) {
            copyFile(this, "music_romantic.mp3");
        }
        Constance.pathFromUri = Environment.getExternalStorageDirectory().getAbsolutePath()+
                "/videosliceshow/music_romantic.mp3";
    }

    /**
     * Streams an asset into the videosliceshow folder in 1 KB chunks, dropping a .jpg extension
     * from the target name: "bg.jpg" would become videosliceshow/bg, while "music_romantic.mp3"
     * keeps its name. Any failure, such as a missing asset or folder, is only logged, so callers
     * cannot tell success from failure.
     */
    public static void copyFile(Context context, String filename) {
        AssetManager assetManager = context.getAssets();

        // Declared outside the try so the catch can log which target path failed.
        String newFileName = null;
        try {
            Log.i("tag", "copyFile() " + filename);
            if (filename.endsWith(".jpg")) // the ".jpg" suffix is dropped from the target name
                newFileName = Environment.getExternalStorageDirectory().getAbsolutePath()+
                        "/videosliceshow/"+ filename.substring(0, filename.length() - 4);
            else
                newFileName = Environment.getExternalStorageDirectory().getAbsolutePath()+
                        "/videosliceshow/"+  filename;
            // Both streams are closed also when the target cannot be opened or a write fails.
            try (InputStream in = assetManager.open(filename);
                 OutputStream out = new FileOutputStream(newFileName)) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            }
        } catch (Exception e) {
            Log.e("tag", "Exception in copyFile() of " + newFileName);
            Log.e("tag", "Exception in copyFile() " + e.toString());
        }
    }

    /**
     * Only a successful result for REQUEST_CODE is handled; a cancelled picker leaves the previous
     * Constance.listPhotos untouched.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                // The list ends up as whatever the extra holds; if the extra is missing it becomes
                // null and no processing starts.
                Constance.listPhotos = null;
                Constance.listPhotos = new ArrayList<>();
                Constance.listPhotos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (Constance.listPhotos != null) {
                    prepareImageBefore();
                }
            }
        }
    }

    /**
     * deleteDirectory runs synchronously on the main thread, so the working folder is handled
     * before the task starts writing new files into it.
     */
    public void prepareImageBefore() {
        if (Constance.listPhotos != null) {
            deleteDirectory(pathFolderExectCurrent);
            new asynExectImageBefore().execute();
        }
    }

    /**
     * Wraps the path in a File and passes it to DirectoryCleaner; static, so it needs no activity
     * instance.
     */
    public static void deleteDirectory(String pathToDeletelAllData) {
        File dir = new File(pathToDeletelAllData);
        new DirectoryCleaner(dir).clean();
    }

    /**
     * Converts photos off the main thread behind a progress dialog. It reads Constance.listPhotos
     * and the outer pathFolderExectCurrent, and reports through the outer isCreateDone field.
     */
    class asynExectImageBefore extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // Reset on each run so a failure from an earlier batch does not block this one.
            isCreateDone = true;
            progressDialog = ProgressDialog.show(MenuActivity.this, "ProgressDialog",
                    "in progress image for video!");
        }

        @Override protected Void doInBackground(Void... params) {

            // ARGB_8888 with inScaled off decodes each file at its stored pixel size, with an
            // alpha channel and no density scaling.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inScaled = false;

            // A fresh list per run. Only successfully written paths are added, so a failed photo
            // leaves it shorter than listPhotos.
            Constance.listPhotosExcute = new ArrayList<>();
            for (int i = 0; i < Constance.listPhotos.size(); i++) {
                Bitmap bitmapInital = BitmapFactory.decodeFile(Constance.listPhotos.get(i),
                        options);
                String imagepath;
                // A leading zero below 10 keeps names in picking order: index 3 gives
                // image_03.PNG, while index 12 would give image_12.PNG.
                if (i < 10) {
                    imagepath = pathFolderExectCurrent + "/image_0" + i + ".PNG";
                } else {
                    imagepath = pathFolderExectCurrent + "/image_" + i + ".PNG";
                }
                File file = new File(imagepath);
                // Every photo lands on a 900x900 canvas. Erasing it to TRANSPARENT keeps the
                // letterbox bars clear.
                int w = 900, h = 900;
                Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                Bitmap bmp = Bitmap.createBitmap(w, h, conf); // this creates a MUTABLE bitmap
                bmp.eraseColor(Color.TRANSPARENT);

                // scale the photo to fit the square canvas and center it
                Canvas canvas = new Canvas(bmp);
                // decodeFile returns null for a file it cannot decode. Such a photo writes nothing
                // and marks the batch failed, but the loop goes on.
                if (bitmapInital != null) {
                    int withBitmap = bitmapInital.getWidth();
                    int heightBitmap = bitmapInital.getHeight();
                    // Landscape or square photos fill the width and are centred vertically. A
                    // 1600x1200 photo becomes 900x675, drawn at cy = (900-675)/2 = 112 after
                    // integer division.
                    if (withBitmap >= heightBitmap) {
                        int newWidth = w;
                        int newHeight = w * heightBitmap / withBitmap;
                        float cx = 0;
                        float cy = (h - newHeight) / 2;
                        Bitmap bmpTemp =
                                Bitmap.createScaledBitmap(bitmapInital, newWidth, newHeight, true);
                        canvas.drawBitmap(bmpTemp, cx, cy, null);
                    } else {
                        // Portrait photos fill the height and are centred horizontally. A
                        // 1200x1600 photo becomes 675x900, drawn at cx = 112.
                        int newHeight = h;
                        int newWidth = w * withBitmap / heightBitmap;
                        float cx = (w - newWidth) / 2;
                        float cy = 0;
                        Bitmap bmpTemp =
                                Bitmap.createScaledBitmap(bitmapInital, newWidth, newHeight, true);
                        canvas.drawBitmap(bmpTemp, cx, cy, null);
                    }

                    // The path is recorded only after compress and close finish without an
                    // exception. Either exception marks the batch failed, and the loop continues
                    // with the next photo.
                    FileOutputStream ostream;
                    try {
                        ostream = new FileOutputStream(file);
                        // save this bitmap to a file
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                        ostream.close();
                        Constance.listPhotosExcute.add(imagepath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        isCreateDone = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        isCreateDone = false;
                    }
                } else {
                    isCreateDone = false;
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after all photos are processed. The editor opens, with no
         * extras, only when no photo failed. Otherwise a toast asks the user to retry, and the
         * partial listPhotosExcute stays as it is.
         */
        @Override protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            progressDialog = null;
            if (isCreateDone) {
                startAcitvityEditor();
            } else {
                Toast.makeText(MenuActivity.this, "Image Create Fails, Please Try Again !",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void startAcitvityEditor() {
        Intent intent =
                new Intent(MenuActivity.this, EditorVideoActivity.class);
        startActivity(intent);
    }
}
