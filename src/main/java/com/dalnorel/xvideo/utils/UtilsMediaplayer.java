package com.dalnorel.xvideo.utils;

/**
 * Clock texts and progress for the editor's preview.
 */
public class UtilsMediaplayer {

    /**
     * Formats a time as m:ss, or h:mm:ss from one hour on. For example, 65000 gives "1:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * The share of total that current has reached, from 0 to 100. A total of 0 gives 0.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }
}
