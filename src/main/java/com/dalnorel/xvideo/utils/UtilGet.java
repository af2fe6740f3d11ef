/*
 * Resolves a picker's Uri to a path on disk, and returns null when it cannot. From KitKat on it
 * first handles the external-storage and media document providers. After that, any content Uri is
 * looked up through MediaStore's _data column, and a file Uri gives its own path.
 */
package com.dalnorel.xvideo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri that a picker gives back into the file path that ffmpeg reads.
 */
public class UtilGet {

    public static String getPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only the primary volume is resolved. A document on any other volume returns null.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // "primary:Movies/a.mp4" is Movies/a.mp4 on the primary external storage.
                String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // "video:12" is the row with _id 12 of MediaStore's videos.
                String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
                Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // The table defaults to videos. Only "image" and "audio" switch it, so any other
                // type is looked up among the videos.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // For "video:12", the video table is queried with _id=? and the argument "12".
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                        new String[]{split[1]});
            }
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Other content Uris are queried as they are, with no selection.
            return getDataColumn(context, uri, null, null);
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Only the _data column is asked for. A null cursor gives null.
        Cursor cursor = context.getContentResolver().query(uri, projection, selection,
                selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read, and no rows gives null. The finally block closes the
            // cursor even if getColumnIndexOrThrow throws.
            return cursor.moveToFirst()
                    ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                    : null;
        } finally {
            cursor.close();
        }
    }
}
