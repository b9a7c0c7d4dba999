/*
 * Stand-in for Firebase Storage's OnProgressListener: told of a running transfer's progress.
 */
package com.google.firebase.storage;

public interface OnProgressListener<T> {

    void onProgress(T snapshot);
}
