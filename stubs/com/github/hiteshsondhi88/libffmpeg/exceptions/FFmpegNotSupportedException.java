/*
 * Stand-in for the libffmpeg Android library (see FFmpeg): the exception that loadBinary may throw.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
