/*
 * Plays a preview slideshow of the photos in Constance.listPhotos and renders the slideshow to an
 * MP4 with ffmpeg. The preview shows each photo with a random scale animation, plays the picked
 * music track, and is driven by two CountDownTimers that share totalTime: one changes photos and
 * one moves the time labels and seekbar. Picking a slide duration or a music track rebuilds the
 * preview through createVidePreView. Saving asks for a file name and then chains two ffmpeg runs:
 * createCmd builds a silent zoompan/concat video in a temp file, and createCmdAddMusic muxes that
 * file with the track into the named file. Photo lists, the track path and the output folders are
 * shared through static Constance fields.
 */
package com.dalnorel.xvideo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.dalnorel.xvideo.adapter.AdapterListChooseTime;
import com.dalnorel.xvideo.base.BaseActivity;
import com.dalnorel.xvideo.base.BaseFragment;
import com.dalnorel.xvideo.model.Constance;
import com.dalnorel.xvideo.model.EffectObject;
import com.dalnorel.xvideo.utils.DirectoryCleaner;
import com.dalnorel.xvideo.utils.UtilsMediaplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class EditorVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * checkFFmpegCommon is handed one of these two keys, and its onFinish compares against them to
     * tell the video run from the music run.
     */
    public static String KEY_CREATE_VIDEO = "key_create_video";
    public static String KEY_CREATE_MUSIC = "key_create_music";
    public static String TAG = "slicelog";
    private RelativeLayout header1;
    private Button btnBack;
    private TextView tvBack;
    private Button btnSave;
    private TextView tvSave;
    private LinearLayout bottomBar;
    private TextView startTime;
    private TextView endTime;
    private SeekBar seekbar;
    private ImageView btnPlay, imgSlice;
    private RelativeLayout llOption;
    private LinearLayout lladdMusic;
    private LinearLayout llDuration;
    FFmpeg ffmpeg;
    private Dialog dialogRemainFile, dialogProgress;
    private TextView tvPercen;
    private Animation animSlice;
    private StringBuilder stringBuilder;
    private CountDownTimer countDownTimerForVideo, countDownTimerForUpdateTimeToText;
    private LinearLayout llAddFuntion;
    // Media player
    private MediaPlayer mp;
    // Handler to update UI timer, progress bar etc,.
    private Handler mHandler = new Handler();
    /**
     * Milliseconds each photo stays on screen in the preview, also used as its animation length;
     * the duration dialog sets it to 2000–7000.
     */
    private int timeToChangeSlice = 5000;
    /**
     * Request code of the music picker, matched again in onActivityResult.
     */
    private static final int SELECT_MUSIC = 1;
    /**
     * Preview length in ms: timeToChangeSlice per photo plus 2000, e.g. 3 photos at 5000 give
     * 17000, so the slide timer ticks at 0, 5000, 10000 and 15000.
     */
    private int totalTime = 0;
    /**
     * doAnimation picks one of these animation resources at random for each slide.
     */
    int[] listAnimation = new int[]{R.anim.scale_center, R.anim.scale_left_to_right, R.anim.scale_down_to_up, R.anim.scale_right_to_left, R.anim.scale_up_to_down};
    /**
     * Filled by createListScaleEffect; createCmd picks one entry per photo at random.
     */
    ArrayList<EffectObject> listAnimationScale;
    /**
     * True while the preview runs; the play button toggles on it, and the slide timer's onFinish
     * clears it.
     */
    private boolean isPlay = false;
    /**
     * Seconds offered by the duration dialog; the chosen entry times 1000 becomes
     * timeToChangeSlice.
     */
    int[] listTimeChoose = new int[]{2, 3, 4, 5, 6, 7};
    String currentNameFileRender = "";
    /**
     * Path of the silent slideshow from the first ffmpeg run, which the music run reads as input.
     */
    String currentNameFileRenderTemp = "";
    private EditText etNameFile;
    /**
     * Final output path built from the typed name; createCmdAddMusic writes to it.
     */
    String currentVideoCreate;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_video);
        // Views must be bound first, since createVidePreView writes to the seekbar, time labels
        // and slide image.
        findViews();
        ffmpeg = FFmpeg.getInstance(this);
        // The binary must load before any execute call; if it fails, a dialog closes the screen.
        loadFFMpegBinary();
        // The option bar stays hidden while the preview plays; a pause, the end of the preview or
        // a tap on the photo shows it.
        llAddFuntion.setVisibility(View.INVISIBLE);
        createVidePreView();
        createListScaleEffect();
    }

    @Override
    protected void onDestroy() {
        // Leaving the editor ends its preview: the timers stop and the player is let go.
        cancelPreviewTimers();
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

    /** Stops both preview timers; there are none until a preview has started with photos. */
    private void cancelPreviewTimers() {
        // createVidePreView always creates both timers together, so checking one of them covers
        // the other.
        if (countDownTimerForVideo != null) {
            countDownTimerForVideo.cancel();
            countDownTimerForUpdateTimeToText.cancel();
        }
    }

    /**
     * Each filter string ends in "trim=duration=" so createCmd can append the seconds per photo.
     * zoompan runs 125 output frames per input image.
     */
    public void createListScaleEffect() {
        listAnimationScale = new ArrayList<EffectObject>();
        // Zooms in by 0.0015 per frame, capped at 10.
        listAnimationScale.add(new EffectObject("done zoom in to x = 0, y = 0", "zoompan=z='min(zoom+0.0015,10)':d=125,trim=duration="));
        // Starts at zoom 1.5 when zoom is at or below 1, then zooms out by 0.0015 per frame down
        // to 1.001.
        listAnimationScale.add(new EffectObject("test Zoom out xuông x = 0, y = 0", "zoompan=z='if(lte(zoom,1.0),1.5,max(1.001,zoom-0.0015))':d=125,trim=duration="));
    }

    /**
     * Copies one asset byte for byte into the videosliceshow folder of external storage.
     * FileOutputStream does not create folders, so that folder must already exist.
     */
    public static void copyFile(Context context, String filename) {
        AssetManager assetManager = context.getAssets();
        String newFileName = null;

        try {
            Log.i("tag", "copyFile() "+filename);

            // A ".jpg" name loses its last four characters, so "a.jpg" is saved as "a"; other
            // names keep their extension.
            if(filename.endsWith(".jpg")) {
                newFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/videosliceshow/" + filename.substring(0, filename.length() - 4);
            }else {
                newFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/videosliceshow/" + filename;
            }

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
            // Errors are only logged, so the caller cannot tell a failed copy from a good one.
            Log.e("tag", "Exception in copyFile() of "+newFileName);
            Log.e("tag", "Exception in copyFile() "+e.toString());

        }

    }

    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                }

                @Override
                public void onFailure() {
                    // Load failure and an unsupported device both end in the same dialog.
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    private void showUnsupportedExceptionDialog() {
        // The dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
        new AlertDialog.Builder(EditorVideoActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("not support")
                .setMessage("the helll")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EditorVideoActivity.this.finish();
                    }
                })
                .create()
                .show();

    }

    public void createVidePreView() {
        // Does nothing but reset the seekbar when Constance.listPhotos is null; no player or
        // timers are created.
        seekbar.setProgress(0);
        if (Constance.listPhotos != null) {
            if (mp == null) {
                mp = new MediaPlayer();
            }
            // reset puts a reused player back to idle so that setDataSource is legal again, which
            // lets a new track or a restart play from the start.
            mp.reset();
            // Without a track the preview runs silent. If prepare fails, the trace is printed and
            // the photos still play.
            if(Constance.pathFromUri!=null) {
                try {
                    mp.setDataSource(this, Uri.parse(Constance.pathFromUri));
                    mp.prepare();
                    mp.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            isPlay = true;
            final int sizeImageSlice = Constance.listPhotos.size();
            totalTime = timeToChangeSlice * sizeImageSlice + 2000;
            // A restart (new interval or track) first stops the timers of the running preview.
            cancelPreviewTimers();
            // The tick interval equals the slide time, so each tick shows the next photo by its
            // index i. A tick in the last, shorter interval finds no photo left and keeps the last.
            countDownTimerForVideo = new CountDownTimer(totalTime, timeToChangeSlice) {
                int i = 0;
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.d(TAG, "time amount : " + millisUntilFinished);
                    if (i < sizeImageSlice) {
                        doAnimation(i);
                    }
                    i++;
                }
                @Override
                public void onFinish() {
                    Log.d(TAG, "time amount done ");
                    isPlay = false;
                    // The player is stopped, not released; the next createVidePreView resets and
                    // reuses it.
                    mp.stop();
                    btnPlay.setImageResource(R.drawable.video_music_play);
                    llAddFuntion.setVisibility(View.VISIBLE);
                }
            };
            // Once per second the start label shows the remaining time l, the end label the total,
            // and the seekbar the elapsed share totalTime − l.
            countDownTimerForUpdateTimeToText = new CountDownTimer(totalTime, 1000) {

                @Override
                public void onTick(long l) {
                    startTime.setText(UtilsMediaplayer.milliSecondsToTimer(l));
                    endTime.setText(UtilsMediaplayer.milliSecondsToTimer(totalTime));
                    seekbar.setProgress(UtilsMediaplayer.getProgressPercentage(totalTime-l, totalTime));

                }

                @Override
                public void onFinish() {

                }
            };
            // Both timers start back to back, so they count from the same moment.
            countDownTimerForVideo.start();
            countDownTimerForUpdateTimeToText.start();
        }

    }

    /**
     * Decodes the photo at the given index at full size in ARGB_8888 and starts a random animation
     * on it. The animation lasts timeToChangeSlice, so it spans the whole slide.
     */
    public void doAnimation(int postion) {
        // Clearing the previous slide's animation first keeps it from carrying over to the new
        // bitmap.
        imgSlice.clearAnimation();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(Constance.listPhotos.get(postion), options);
        imgSlice.setImageBitmap(bitmap);
        Random random = new Random();
        int animationRandom = listAnimation[random.nextInt(listAnimation.length)];
        animSlice = AnimationUtils.loadAnimation(getApplicationContext(),animationRandom);
        // The listener has empty callbacks; the timers, not animation events, decide when the next
        // slide starts.
        animSlice.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animSlice.setDuration(timeToChangeSlice);
        imgSlice.startAnimation(animSlice);
    }

    public void getRandomAnimation() {
    }


    private void findViews() {
        header1 = (RelativeLayout) findViewById(R.id.header1);
        btnBack = (Button) findViewById(R.id.btnBack);
        tvBack = (TextView) findViewById(R.id.tvBack);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        tvSave = (TextView) findViewById(R.id.tvSave);
        bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
        startTime = (TextView) findViewById(R.id.startTime);
        endTime = (TextView) findViewById(R.id.endTime);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        btnPlay = (ImageView) findViewById(R.id.btnPlay);
        llOption = (RelativeLayout) findViewById(R.id.llOption);
        lladdMusic = (LinearLayout) findViewById(R.id.lladdMusic);
        llDuration = (LinearLayout) findViewById(R.id.llDuration);
        llDuration.setOnClickListener(this);
        llAddFuntion = (LinearLayout) findViewById(R.id.llAddFuntion);
        imgSlice = (ImageView) findViewById(R.id.imgSlice);
        // A tap on the photo toggles the option bar between VISIBLE and GONE; an INVISIBLE bar
        // also counts as not visible and is shown. Returning false leaves the touch unconsumed.
        imgSlice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(llAddFuntion.getVisibility()==View.VISIBLE) {
                    llAddFuntion.setVisibility(View.GONE);
                }else {
                    llAddFuntion.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditorVideoActivity.this.finish();
            }
        });
        btnSave.setOnClickListener(this);
        lladdMusic.setOnClickListener(this);
        // The play button pauses or restarts the preview.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlay) {
                    // A pause stops the timers and the player at their current point, with no
                    // position kept.
                    imgSlice.clearAnimation();
                    cancelPreviewTimers();
                    btnPlay.setImageResource(R.drawable.video_music_play);
                    if (mp != null) {
                        mp.stop();
                    }
                    isPlay = false;
                    llAddFuntion.setVisibility(View.VISIBLE);
                } else {
                    // Play rebuilds the preview, so the photos and the music start again from the
                    // beginning.
                    createVidePreView();
                    isPlay = true;
                    btnPlay.setImageResource(R.drawable.video_music_pause);
                    llAddFuntion.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Builds one space-separated ffmpeg argument string from Constance.listPhotosExcute. Each
     * photo is looped as an endless still input, given a random zoom filter trimmed to 3 seconds,
     * and given fresh timestamps. The clips are then joined in order. With two photos the result
     * is "-y -loop 1 -i p0 -loop 1 -i p1 -filter_complex
     * [0:v]…3,setpts=PTS-STARTPTS[v0];[1:v]…[v1];[v0][v1]concat=n=2:v=1:a=0,format=yuv420p[v] -map
     * [v] -preset ultrafast -s 900x900 <temp>". The caller splits on single spaces, so each path
     * becomes one argument only when it holds no space.
     */
    public String createCmd() {
        stringBuilder = new StringBuilder();
        stringBuilder.append("-y");
        for (int i = 0; i < Constance.listPhotosExcute.size(); i++) {
            stringBuilder.append(" -loop 1 -i " + Constance.listPhotosExcute.get(i));
        }
        stringBuilder.append(" -filter_complex ");
        for (int i = 0; i < Constance.listPhotosExcute.size(); i++) {
            Random random = new Random();
            EffectObject effectObjectRandom = listAnimationScale.get(random.nextInt(listAnimationScale.size()));
            // The appended 3 is the trim duration, so every rendered photo lasts 3 seconds,
            // whatever timeToChangeSlice the preview uses.
            stringBuilder.append("[" + i + ":v]" + effectObjectRandom.getCommandEffect() + 3 + ",setpts=PTS-STARTPTS[v" + i + "];");
        }
        //[v0][v1][v2][v3]concat=n=4:v=1:a=0,format=yuv420p[v]
        for (int i = 0; i < Constance.listPhotosExcute.size(); i++) {
            stringBuilder.append("[v" + i + "]");
        }
        //  change  -s for resolution
        stringBuilder.append("concat=n=" + Constance.listPhotosExcute.size() + ":v=1:a=0,format=yuv420p[v] -map [v] -preset ultrafast -s 900x900 ");
        // The temp name carries the current time in milliseconds, so successive renders do not
        // share a file.
        currentNameFileRenderTemp = Constance.pathFolderSave + "/video_slice" + Calendar.getInstance().getTimeInMillis() + ".mp4";
        stringBuilder.append(currentNameFileRenderTemp);
        return stringBuilder.toString();
    }

    @Override
    public BaseFragment getCurrentFragment() {
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view == btnBack) {
            finish();
        } else if (view == btnSave) {
            showDialongReMainNameFile();
        } else if (view == lladdMusic) {
            pickMusic();
        } else if (view == llDuration) {
            showDialongChosstime();
        }

    }

    /**
     * Opens a progress dialog and runs one ffmpeg command. dialogProgress doubles as a flag:
     * failure and cancel set it to null, so the onFinish that follows them neither chains the
     * music run nor reports success.
     */
    private void checkFFmpegCommon(String[] cmd, final String keyConvert) {
        showDialogProgress();
        try {
            ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {

                @Override
                public void onSuccess(String message) {


                }

                @Override
                public void onProgress(final String message) {
                    // Shows the raw ffmpeg output line as it arrives.
                    tvPercen.setText("Current process : "+message);
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(String message) {
                    Log.d(TAG, message);
                    dialogProgress.dismiss();
                    dialogProgress = null;
                    // Only a toast is shown on failure; the screen stays open.
                    Toast.makeText(EditorVideoActivity.this, "There is Somthing error, please Try With other project", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFinish() {
                    // Rendering is two chained ffmpeg runs. The first builds the silent slideshow
                    // into the temp file, and its finish closes its dialog and starts the music
                    // mux, unless it failed or was cancelled. Only the second run's finish closes
                    // the screen.
                    if (keyConvert.equals(KEY_CREATE_VIDEO)){
                        // Null here means the first run failed or was cancelled, so the music run
                        // is not started.
                        if (dialogProgress != null) {
                            dialogProgress.dismiss();
                            // The music run opens its own dialog, which replaces the one held in
                            // dialogProgress.
                            checkFFmpegCommon(createCmdAddMusic(), KEY_CREATE_MUSIC);
                        }
                    }else {
                    if (dialogProgress != null) {
                        dialogProgress.dismiss();
                        dialogProgress = null;
                        // The screen closes first; the toast still shows because it is made with
                        // the activity context.
                        finish();
                        Toast.makeText(EditorVideoActivity.this, "Create Video Success !", Toast.LENGTH_SHORT).show();
                    }}
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns an ffmpeg progress line into a percent of a fixed 120 seconds; the local totalTime
     * shadows the preview field. It takes the 8 characters after "time=", so "time=00:01:00.16"
     * gives "00:01:00", which is 60 s, and 60*100/120 = 50. A line without "time=" gives "0".
     * Fewer than 8 characters after the marker throw from substring.
     */
    public String convertTimeToperCen(String strProcess) {
        //frame=   34 fps= 30 q=24.0 size=     376kB time=00:00:01.16 bitrate=2652.1kbits/s speed=1.04x
        int percent=0;
        if (strProcess.contains("time=")) {
            int postion = strProcess.indexOf("time=");
            String getTimeFromString = strProcess.substring(postion + 5, postion + 13);
            long currentTime = convettimeToLong(getTimeFromString);
            long totalTime = convettimeToLong("00:02:00");
             percent =(int)((currentTime*100)/totalTime);
        }
        return  String.valueOf(percent);
    }

    //00:02:31
    public long convettimeToLong(String timeStr) {
        // Parses "hh:mm:ss" into whole seconds, e.g. "00:02:31" gives 151. A part that is not an
        // integer, such as "01.16", throws NumberFormatException, which is why the caller cuts the
        // fraction off first.
        String[] array = timeStr.split(":");
        int hour = Integer.parseInt(array[0]);
        int min = Integer.parseInt(array[1]);
        int sec = Integer.parseInt(array[2]);
        return hour*60*60+min*60+sec;

    }

    //ffmpeg -i output.ts -i input.flv -codec copy -shortest output4.ts

    private String[] createCmdAddMusic() {
        // "-codec copy" muxes the streams without re-encoding, and "-shortest" ends the output at
        // the shorter of video and music. The output path comes from the name typed in the render
        // dialog, and stays one argument whatever it holds.
        return new String[]{"-y", "-i", currentNameFileRenderTemp, "-i", Constance.pathFromUri, "-codec", "copy", "-shortest", currentVideoCreate};
    }

    /**
     * Builds a fresh, non-cancelable progress dialog for each run and rebinds tvPercen to it.
     */
    public void showDialogProgress() {
        dialogProgress = new Dialog(this);
        dialogProgress.setContentView(R.layout.custom_dialog_loading);
        dialogProgress.setCancelable(false);
        tvPercen = (TextView) dialogProgress.findViewById(R.id.tvPercen);
        Button btnCancel = (Button) dialogProgress.findViewById(R.id.btnDialogCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel kills ffmpeg, clears dialogProgress so the onFinish that follows does
                // nothing, and closes the screen.
                ffmpeg.killRunningProcesses();
                dialogProgress.dismiss();
                dialogProgress = null;
                finish();
            }
        });
        dialogProgress.show();
    }

    /**
     * Lists the slide durations. Choosing position i sets timeToChangeSlice to listTimeChoose[i]
     * seconds, e.g. position 0 gives 2000 ms, and restarts the preview at that pace. The rendered
     * video still uses 3 seconds per photo.
     */
    public void showDialongChosstime() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_view);
        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        AdapterListChooseTime adapterListChooseTime = new AdapterListChooseTime(listTimeChoose, this);
        listView.setAdapter(adapterListChooseTime);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                timeToChangeSlice = listTimeChoose[i] * 1000;
                createVidePreView();
                dialog.dismiss();
            }
        });
        TextView tvClose = (TextView) dialog.findViewById(R.id.tvClose);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * Asks for the output name, prefilled with "video_slice" plus the current time in
     * milliseconds, and starts the two-run render on Render.
     */
    public void showDialongReMainNameFile() {
        dialogRemainFile = new Dialog(this);
        dialogRemainFile.setContentView(R.layout.custom_dialog_remain_name);
        currentNameFileRender = "video_slice" + Calendar.getInstance().getTimeInMillis();
        etNameFile = (EditText) dialogRemainFile.findViewById(R.id.etNameFile);
        etNameFile.setText(currentNameFileRender);
        Button btnRender = (Button) dialogRemainFile.findViewById(R.id.btnRender);
        Button btnCancel = (Button) dialogRemainFile.findViewById(R.id.btnCancel);
        btnRender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty name is rejected. Any other text names the output file, which stays
                // in the save folder.
                if (etNameFile.getText().toString().equals("")) {
                    Toast.makeText(EditorVideoActivity.this, "name file null", Toast.LENGTH_SHORT).show();
                } else {
                    dialogRemainFile.dismiss();
                    dialogRemainFile = null;
                    // The keyboard is hidden before rendering so it does not stay over the
                    // progress dialog.
                    hideSoftKeyboard(etNameFile);
                    // getName keeps only the last path segment, so typing "trip/day1" saves
                    // "day1.mp4" in Constance.pathFolderSave.
                    currentVideoCreate = Constance.pathFolderSave + "/" + new File(etNameFile.getText().toString()).getName() + ".mp4";
                    // createCmd's words hold no typed text: its paths are the app's own.
                    checkFFmpegCommon(createCmd().split(" "), KEY_CREATE_VIDEO);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; nothing has been rendered yet.
                dialogRemainFile.dismiss();
                dialogRemainFile = null;
            }
        });
        dialogRemainFile.show();
    }

    protected void hideSoftKeyboard(EditText input) {
        // TYPE_NULL stops the field from bringing the keyboard back; hideSoftInputFromWindow then
        // closes the one already shown.
        input.setInputType(InputType.TYPE_NULL);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    public void pickMusic() {
        // The chosen track comes back through onActivityResult with request code SELECT_MUSIC.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, SELECT_MUSIC);
    }

    public static void deleteDirectory(String pathToDeletelAllData) {
        File dir = new File(pathToDeletelAllData);
        // Hands the folder to DirectoryCleaner; onActivityResult uses this to empty the mp3 folder
        // before copying a new track.
        new DirectoryCleaner(dir).clean();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled pick, leave the current track and
        // preview unchanged.
        if (resultCode == RESULT_OK) {
            //the selected audio.
            if(requestCode==SELECT_MUSIC) {
                Uri selectedMusicUri = data.getData();
                if (selectedMusicUri != null) {
                    // The file path is resolved before the mp3 folder is cleared, because the copy
                    // below reads from it.
                    Constance.pathFromUri = getRealPathFromURI(this, selectedMusicUri);
                    deleteDirectory(Constance.pathFolderMp3);
                    File fileMp3 = new File(Constance.pathFromUri);
                    // Every pick is copied to the same name, so a new track replaces the previous
                    // copy.
                    File fileTagetMp3 = new File(Constance.pathFolderMp3 + "/haha.mp3");
                    try {
                        copyDirectory(fileMp3, fileTagetMp3);
                        // Only a successful copy redirects the track path; after an IOException
                        // the preview uses the resolved original path.
                        Constance.pathFromUri = fileTagetMp3.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The preview restarts so the new track plays from the first photo.
                    createVidePreView();
                }
            }

        }
    }
    /**
     * Copies a file, or a directory tree by recursion. A directory's target is made with mkdir,
     * which creates one level only, and each child is then copied into it. A file is streamed in 1
     * KB chunks, and both streams close even when a read or write fails.
     */
    public void copyDirectory(File sourceLocation , File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            for (int i=0; i<children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {
                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }
    private String getRealPathFromURI(Context context, Uri contentUri) {
        // DATA is the file-path column shared by all MediaStore media tables, so it also resolves
        // the audio URI from pickMusic.
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        // loadInBackground runs the query on the calling thread, here the UI thread, and only the
        // first row's path is used.
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }


    /**
     * Background Runnable thread
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Shows the player's total and current position and the matching seekbar share, then
        // reposts itself, so it runs every 100 ms until it is removed from mHandler. It needs mp
        // to be non-null.
        public void run() {
            long totalDuration = mp.getDuration();
            long currentDuration = mp.getCurrentPosition();
            // Displaying Total Duration time
            endTime.setText("" + UtilsMediaplayer.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            startTime.setText("" + UtilsMediaplayer.milliSecondsToTimer(currentDuration));
            // Updating progress bar
            int progress = UtilsMediaplayer.getProgressPercentage(currentDuration, totalDuration);
            seekbar.setProgress(progress);
            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar(){
        // Starts the mUpdateTimeTask loop after a first delay of 100 ms.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

}
