/*
 * Stand-in for the libffmpeg Android library (see FFmpeg): the exception that loadBinary declares.
 * This stand-in never throws it: a machine without a working ffmpeg gets onFailure.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
