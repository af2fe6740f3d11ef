/*
 * Stand-in for the libffmpeg Android library (see FFmpeg): the answer of FFmpeg.loadBinary.
 * Callers override what they need; by default an answer is ignored.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    /** The ffmpeg program runs. */
    public void onSuccess() {
    }

    /** The ffmpeg program does not run. */
    public void onFailure() {
    }
}
