/*
 * Lets the user pick a video and an audio track, then runs ffmpeg through the FFmpeg wrapper to
 * strip the video's audio, replace it with the chosen track, or merge the two tracks. Picker
 * results arrive in onActivityResult, which stores the video path and copies the audio into the
 * mp3 folder. The execute button opens a naming dialog that sets the output path and then calls
 * createCmdConvert. Strip and merge run as one command via checkFFmpegCommon; replace runs as a
 * two-step chain via checkFFmpegCommonClearMusic: strip into a temp file, then mux that file with
 * the audio. The shared dialogProgress field is the signal between steps: failure and cancel set
 * it to null, and each onFinish checks it before reporting success or starting the next step.
 */
package com.dalnorel.xvideo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.dalnorel.xvideo.base.BaseActivity;
import com.dalnorel.xvideo.base.BaseFragment;
import com.dalnorel.xvideo.model.Constance;
import com.dalnorel.xvideo.utils.DirectoryCleaner;
import com.dalnorel.xvideo.utils.UtilGet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class ReplaceMusic extends BaseActivity implements OnClickListener {

	private TextView pathMp4File;
	private Button btnChoseFileVideo;
	private TextView pathAudioFile;
	private Button btnChoseFileAudio;
	private RadioGroup rgChooseType;
	private RadioButton rdClearAllAudiOnVideo;
	private RadioButton rdReplaceAll;
	private RadioButton rdAddMusicTo;
	private Button btnExect;
	/**
	 * Request codes that onActivityResult uses to tell the video picker result from the audio
	 * picker result.
	 */
	public final static int KEY_PICK_VIDEO_CONVERT = 13;
	public final static int KEY_PICK_MP3 = 21;
	private Dialog dialogProgress;
	/**
	 * Output file path, set by the naming dialog before createCmdConvert runs; every command
	 * writes its result here.
	 */
	private String currentVideoCreate;
	private String currentNameFileRender;
	private EditText etNameFile;
	private Dialog dialogRemainFile;
	private ProgressDialog progressDialog;
	private Dialog progressDialogCopy;
	/**
	 * Path of the copied track inside the mp3 folder, not the track's source location; null until
	 * a pick succeeds.
	 */
	private String pathAudio;
	private FFmpeg ffmpeg;
	/**
	 * Filesystem path resolved from the picked video's URI; createCmdConvert refuses to build a
	 * command while it is null.
	 */
	private String PathfileVideo;
	/**
	 * Temp silent video written by replaceAllMusicByOtherAudio and read by addMMusicToEmtyVideo,
	 * so the strip step must finish before the mux step.
	 */
	String currentFilteTemp = "";

	/**
	 * Radio buttons are registered too, but onClick has no branch for them; their checked state is
	 * only read later, in createCmdConvert.
	 */
	private void findViews() {
		pathMp4File = (TextView) findViewById(R.id.pathMp4File);
		btnChoseFileVideo = (Button) findViewById(R.id.btnChoseFileVideo);
		pathAudioFile = (TextView) findViewById(R.id.pathAudioFile);
		btnChoseFileAudio = (Button) findViewById(R.id.btnChoseFileAudio);
		rgChooseType = (RadioGroup) findViewById(R.id.rgChooseType);
		rdClearAllAudiOnVideo = (RadioButton) findViewById(R.id.rdClearAllAudiOnVideo);
		rdReplaceAll = (RadioButton) findViewById(R.id.rdReplaceAll);
		rdAddMusicTo = (RadioButton) findViewById(R.id.rdAddMusicTo);
		btnExect = (Button) findViewById(R.id.btnExect);

		btnChoseFileVideo.setOnClickListener(this);
		btnChoseFileAudio.setOnClickListener(this);
		rdClearAllAudiOnVideo.setOnClickListener(this);
		rdReplaceAll.setOnClickListener(this);
		rdAddMusicTo.setOnClickListener(this);
		btnExect.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == btnChoseFileVideo) {
			pickVideoFromGallery();
		} else if (v == btnChoseFileAudio) {
			pickMusic();
		} else if (v == btnExect) {
			showDialongReMainNameFile();
		}
	}

	public void pickMusic() {
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, KEY_PICK_MP3);
	}

	/**
	 * Returns the ffmpeg argument array, or an empty array meaning there is nothing for the caller
	 * to run. With no video chosen, cmd stays empty, so the toast is followed by an empty result.
	 * With no radio checked, the command holds only the input and the output.
	 */
	public String[] createCmdConvert() {
		ArrayList<String> cmd = new ArrayList<String>();
		if (PathfileVideo != null) {
			Collections.addAll(cmd, "-i", PathfileVideo);

			int selectedId = rgChooseType.getCheckedRadioButtonId();
			if (selectedId == rdClearAllAudiOnVideo.getId()) {
				/**
				 * remove all music in video
				 */
				Collections.addAll(cmd, "-c", "copy", "-an");
			} else if (selectedId == rdReplaceAll.getId()) {
				/*
				 * remove all music, and replace by other song
				 */
				if (pathAudio != null) {
					// Replace mode starts its own two-step chain here and returns empty, so the
					// caller does not also run a command.
					replaceAllMusicByOtherAudio();
					return new String[0];
				} else {
					Toast.makeText(this, "File Audio Not Choose",
							Toast.LENGTH_SHORT).show();
					return new String[0];
				}

			} else if (selectedId == rdAddMusicTo.getId()) {
				/*
				 * mix the chosen music with the video's own audio
				 */
				if (pathAudio != null) {
					Collections.addAll(cmd, "-i", pathAudio);

					// Split on spaces into separate arguments, which works because no token
					// contains a space. amerge joins input 0's audio and input 1's audio into one
					// stream labelled [a]. The video is copied from input 0, the merged audio is
					// encoded as 192k stereo AAC, and -shortest ends the output with the shorter
					// input.
					Collections.addAll(cmd, "-filter_complex [0:a][1:a]amerge=inputs=2[a] -map 0:v -map [a] -c:v copy -c:a aac -strict experimental -b:a 192k -ac 2 -shortest".split(" "));
				} else {
					Toast.makeText(this, "File Audio Not Choose",
							Toast.LENGTH_SHORT).show();
					return new String[0];
				}
			}
			// ffmpeg takes the trailing argument as the output file.
			cmd.add(currentVideoCreate);
		} else {
			Toast.makeText(this, "File Video Not Choose",
					Toast.LENGTH_SHORT).show();
		}
		return cmd.toArray(new String[0]);

	}

	/**
	 * First step of replace: writes a copy of the video without audio. The "remove_music" key
	 * makes the handler start addMMusicToEmtyVideo afterwards.
	 */
	public void replaceAllMusicByOtherAudio() {
		currentFilteTemp = Constance.pathFolderSave + "/file_temp.mp4";
		String[] compo = { "-i", PathfileVideo, "-c", "copy", "-an",
				currentFilteTemp };
		checkFFmpegCommonClearMusic(compo, "remove_music");
	}

	/**
	 * Second step: muxes the silent temp video with the copied track, stream-copying both, and
	 * trims to the shorter one.
	 */
	public void addMMusicToEmtyVideo() {
		String[] compo = { "-i", currentFilteTemp, "-i", pathAudio, "-codec",
				"copy", "-shortest", currentVideoCreate };
		checkFFmpegCommonClearMusic(compo, "add_music");
	}

	/**
	 * The default name is "video_slice" followed by the current epoch milliseconds. An empty name
	 * only shows a toast and leaves the dialog open. Cancel closes the whole activity.
	 */
	public void showDialongReMainNameFile() {
		dialogRemainFile = new Dialog(ReplaceMusic.this);
		dialogRemainFile.setContentView(R.layout.custom_dialog_remain_name);

		currentNameFileRender = "video_slice"
				+ Calendar.getInstance().getTimeInMillis();
		etNameFile = (EditText) dialogRemainFile.findViewById(R.id.etNameFile);
		etNameFile.setText(currentNameFileRender);

		Button btnRender = (Button) dialogRemainFile
				.findViewById(R.id.btnRender);
		Button btnCancel = (Button) dialogRemainFile
				.findViewById(R.id.btnCancel);
		btnRender.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (etNameFile.getText().toString().equals("")) {
					Toast.makeText(ReplaceMusic.this,
							"name file null using default name ?",
							Toast.LENGTH_SHORT).show();
					currentVideoCreate = null;
				} else {
					dialogRemainFile.dismiss();
					dialogRemainFile = null;

					// Removes any temp file left by an earlier run before the replace chain writes
					// it again.
					File file = new File(Constance.pathFolderSave
							+ "/file_temp.mp4");
					if (file.exists()) {
						file.delete();
					}
					hideSoftKeyboard(etNameFile);
					// getName keeps only the last path segment, so "a/b" becomes "b" and the
					// output stays in the save folder; "clip" gives pathFolderSave + "/clip.mp4".
					currentVideoCreate = Constance.pathFolderSave + "/"
							+ new File(etNameFile.getText().toString()).getName()
							+ ".mp4";
					String[] cmd = createCmdConvert();
					if (cmd.length > 0) {
						checkFFmpegCommon(cmd);
					}
				}

			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogRemainFile.dismiss();
				dialogRemainFile = null;
				finish();
			}
		});

		dialogRemainFile.show();
	}

	private void checkFFmpegCommon(String[] cmd) {
		showDialogProgress();
		try {
			ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {

				@Override
				public void onStart() {
				}

				@Override
				public void onProgress(String message) {
					Log.d("xvlog", message);
				}

				// Setting dialogProgress to null makes the following onFinish skip the done toast.
				@Override
				public void onFailure(String message) {
					Toast.makeText(ReplaceMusic.this,
							"There is something error, please try again !",
							Toast.LENGTH_SHORT).show();

					if (dialogProgress != null) {
						dialogProgress.dismiss();
						dialogProgress = null;
					}
					finish();
				}

				@Override
				public void onSuccess(String message) {
				}

				@Override
				public void onFinish() {
					/** when done tell ui done; a failure or cancel has closed the dialog */
					if (dialogProgress != null) {
						Toast.makeText(ReplaceMusic.this, "Convert Done !",
								Toast.LENGTH_SHORT).show();
						dialogProgress.dismiss();
						dialogProgress = null;
					}
					// The activity closes after every single-command job, whether it succeeded or
					// failed.
					finish();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Back cannot dismiss the dialog; only its cancel button can. That button sets the field to
	 * null and finishes the activity, which the ffmpeg handlers read as cancelled.
	 */
	public void showDialogProgress() {
		dialogProgress = new Dialog(ReplaceMusic.this);
		dialogProgress.setContentView(R.layout.custom_dialog_loading);
		dialogProgress.setCancelable(false);
		Button btnCancel = (Button) dialogProgress
				.findViewById(R.id.btnDialogCancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogProgress.dismiss();
				dialogProgress = null;
				finish();
			}
		});
		dialogProgress.show();

	}

	/**
	 * key selects what onFinish does next: "remove_music" continues the chain, anything else ends
	 * it. Unlike checkFFmpegCommon, failure here leaves the activity open.
	 */
	private void checkFFmpegCommonClearMusic(String[] cmd, final String key) {
		showDialogProgress();
		try {
			ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {

				@Override
				public void onStart() {
				}

				@Override
				public void onProgress(String message) {
					Log.d("xvlog", message);
				}

				@Override
				public void onFailure(String message) {
					Log.d("xvlogg", "onFailure");
					Toast.makeText(ReplaceMusic.this,
							"There is something error, please try again !",
							Toast.LENGTH_SHORT).show();
					if (dialogProgress != null) {
						dialogProgress.dismiss();
						dialogProgress = null;
					}

				}

				@Override
				public void onSuccess(String message) {
					Log.d("xvlogg", "onSuccess");
				}

				@Override
				public void onFinish() {
					Log.d("xvlogg", "onFinish");

					if (key.equals("remove_music")) {
						/** a failed or cancelled removal has closed the dialog */
						if (dialogProgress != null) {
							dialogProgress.dismiss();
							// The field is not set to null here because addMMusicToEmtyVideo calls
							// showDialogProgress, which replaces it with a new dialog for the
							// second step.
							addMMusicToEmtyVideo();
						}
					} else {
						if (dialogProgress != null) {
							Toast.makeText(ReplaceMusic.this, "Done",
									Toast.LENGTH_SHORT).show();
							dialogProgress.dismiss();
							dialogProgress = null;
						}
						finish();
					}
				}
			});
		} catch (Exception e) {
		}
	}

	public void showDialogResult() {

	}

	/**
	 * TYPE_NULL stops the field from reopening the keyboard, then the keyboard now shown is
	 * hidden.
	 */
	protected void hideSoftKeyboard(EditText input) {
		input.setInputType(InputType.TYPE_NULL);
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	/**
	 * Below KitKat the picker uses GET_CONTENT; from KitKat on it uses OPEN_DOCUMENT limited to
	 * openable items. Both deliver their result under KEY_PICK_VIDEO_CONVERT.
	 */
	private void pickVideoFromGallery() {
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent();
			intent.setType("video/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, KEY_PICK_VIDEO_CONVERT);
		} else {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("video/*");
			startActivityForResult(intent, KEY_PICK_VIDEO_CONVERT);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replace_music);
		// The instance comes from the wrapper and the binary load starts before any command can be
		// built.
		ffmpeg = FFmpeg.getInstance(this);
		loadFFMpegBinary();
		findViews();
	}

	/**
	 * A failure reported through the callback and one thrown at once both end in the same dialog,
	 * which closes the activity.
	 */
	private void loadFFMpegBinary() {
		try {
			ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
				@Override
				public void onSuccess() {
					super.onSuccess();
				}

				@Override
				public void onFailure() {
					showUnsupportedExceptionDialog();
				}
			});
		} catch (FFmpegNotSupportedException e) {
			showUnsupportedExceptionDialog();
		}
	}

	@Override
	public BaseFragment getCurrentFragment() {
		// No fragments are hosted here.
		return null;
	}

	/**
	 * Hands the folder at the given path to DirectoryCleaner; it is called before each new track
	 * is copied into the mp3 folder.
	 */
	public static void deleteDirectory(String pathToDeletelAllData) {
		File dir = new File(pathToDeletelAllData);
		new DirectoryCleaner(dir).clean();

	}

	/**
	 * Results that are not RESULT_OK are ignored, so earlier selections stay. The audio track is
	 * copied to audio_convert.mp3 in the mp3 folder. On IOException, pathAudio and its label keep
	 * their previous values.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if (reqCode == KEY_PICK_VIDEO_CONVERT) {
			if (resultCode == RESULT_OK) {
				Uri selectedVideoLocation = data.getData();
				PathfileVideo = UtilGet
						.getPath(this, selectedVideoLocation);
				pathMp4File.setText(PathfileVideo);
			}
		} else if (reqCode == KEY_PICK_MP3) {
			if (resultCode == RESULT_OK) {
				Uri selectedMusicUri = data.getData();
				String pathTemp = getRealPathFromURI(ReplaceMusic.this,
						selectedMusicUri);

				deleteDirectory(Constance.pathFolderMp3);

				File fileMp3 = new File(pathTemp);
				File fileTagetMp3 = new File(Constance.pathFolderMp3
						+ "/audio_convert.mp3");
				try {
					copyDirectory(fileMp3, fileTagetMp3);
					pathAudio = fileTagetMp3.getPath();
					pathAudioFile.setText(pathAudio);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Copies recursively. A directory gets its target created one level deep with mkdir, and each
	 * child is copied in turn. A file is streamed through a 1 KB buffer; read returns -1 at end of
	 * stream, which stops the loop.
	 */
	public void copyDirectory(File sourceLocation, File targetLocation)
			throws IOException {
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}

			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {

				copyDirectory(new File(sourceLocation, children[i]), new File(
						targetLocation, children[i]));
			}
		} else {
			try (InputStream in = new FileInputStream(sourceLocation);
					OutputStream out = new FileOutputStream(targetLocation)) {
				// Copy the bits from in stream to out stream
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
		}
	}

	/**
	 * Cannot be dismissed with back; OK closes the activity, since no command can run without the
	 * binary.
	 */
	private void showUnsupportedExceptionDialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("not support").setMessage("the helll")
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}

						})
				.create()
				.show();

	}

	/**
	 * Queries only the MediaStore DATA column for the URI and returns its value from the first
	 * row. loadInBackground runs on the calling thread.
	 */
	private String getRealPathFromURI(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Audio.Media.DATA };
		CursorLoader loader = new CursorLoader(context, contentUri, proj, null,
				null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/**
	 * Makes two queries. The first reads column 0 of the given URI's first row and keeps the text
	 * after the last colon, so "image:42" gives "42"; with no colon, lastIndexOf returns -1 and
	 * the whole string is kept. The second looks up the Images DATA path for that _ID.
	 */
	public String getImagePath(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		String document_id = cursor.getString(0);
		document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
		cursor.close();

		cursor = getContentResolver().query(
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, MediaStore.Images.Media._ID + " = ? ",
				new String[] { document_id }, null);
		cursor.moveToFirst();
		String path = cursor.getString(cursor
				.getColumnIndex(MediaStore.Images.Media.DATA));
		cursor.close();

		return path;
	}

	/**
	 * Shows progressDialogCopy before the background step, which returns an empty string, then
	 * dismisses it and sets it to null.
	 */
	class AsynLoadData extends AsyncTask<Void, Void, String> {

		private Uri slectedMusic;

		public AsynLoadData(Uri slectedMusic) {
			this.slectedMusic = slectedMusic;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialogCopy = ProgressDialog.show(ReplaceMusic.this,
					"ProgressDialog", "in progress image for video!");
		}

		@Override
		protected String doInBackground(Void... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String aVoid) {
			super.onPostExecute(aVoid);
			progressDialogCopy.dismiss();
			progressDialogCopy = null;
		}
	}
}
