package com.mayank.simplecropview.callback;

import android.graphics.Bitmap;

/**
 * Stand-in for the simplecropview library's CropCallback, which no registry here serves.
 */
public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
