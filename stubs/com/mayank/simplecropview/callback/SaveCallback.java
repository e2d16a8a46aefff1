package com.mayank.simplecropview.callback;

import android.net.Uri;

/**
 * Stand-in for the simplecropview library's SaveCallback, which no registry here serves.
 */
public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError(Throwable e);
}
