/*
 * Stand-in for the MultiPhotoPicker library's intent, which no registry serves. It carries the
 * caller's choices as extras; whatever answers it gives back the picked paths as the
 * ArrayList<String> extra "SELECTED_PHOTOS".
 */
package io.github.wangeason.multiphotopicker.utils;

import android.content.Context;
import android.content.Intent;

public class PhotoPickerIntent extends Intent {
    public static final String ACTION_PICK_PHOTOS = "io.github.wangeason.multiphotopicker.PICK_PHOTOS";

    public PhotoPickerIntent(Context context) {
        super(ACTION_PICK_PHOTOS);
        setPackage(context.getPackageName());
    }

    public void setPhotoCount(int photoCount) {
        putExtra("PHOTO_COUNT", photoCount);
    }

    public void setShowCamera(boolean showCamera) {
        putExtra("SHOW_CAMERA", showCamera);
    }

    public void setShowGif(boolean showGif) {
        putExtra("SHOW_GIF", showGif);
    }

    public void setMultiChoose(boolean multiChoose) {
        putExtra("MULTI_CHOOSE", multiChoose);
    }
}
