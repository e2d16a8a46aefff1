package com.mayank.simplecropview.callback;

/**
 * Stand-in for the simplecropview library's LoadCallback, which no registry here serves.
 */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
