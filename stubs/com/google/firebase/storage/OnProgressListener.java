// Stand-in for Cloud Storage for Firebase's OnProgressListener: told of the bytes copied so far by
// an UploadTask of the in-process file store (on the main thread).
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
