/*
 * Static fields shared across the app: two string lists that start null and three path strings
 * that start empty.
 */
package com.dalnorel.xvideo.model;

import java.util.ArrayList;

public class Constance {
    public static ArrayList<String> listPhotos;
    public static ArrayList<String> listPhotosExcute;
    public static String pathFolderSave = "";
    public static String pathFolderMp3 = "";
    public static String pathFromUri = "";

}
