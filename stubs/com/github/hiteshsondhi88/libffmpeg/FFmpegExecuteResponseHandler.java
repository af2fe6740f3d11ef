/*
 * Stand-in for the libffmpeg Android library (see FFmpeg): what one ffmpeg run reports, each call
 * made on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {
    void onStart();

    /** One line that ffmpeg printed. */
    void onProgress(String message);

    /** ffmpeg exited with status 0; message holds all it printed. */
    void onSuccess(String message);

    /** ffmpeg exited with another status or could not be started; message holds all it printed. */
    void onFailure(String message);

    /** Last of each run, after onSuccess or onFailure. */
    void onFinish();
}
