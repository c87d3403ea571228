// Stand-in for Cloud Storage for Firebase's StorageReference: a path in the in-process file store
// kept by FirebaseStorage (a file under <app files dir>/firebase_storage/).
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {
    private final FirebaseStorage storage;
    /** Slash-separated, without leading or trailing slash; empty for the root. */
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /**
     * A reference below this one. Repeated, leading and trailing slashes are dropped, as in
     * Firebase; "." and ".." are refused so that no file outside the store can be named.
     */
    public StorageReference child(String pathString) {
        if (pathString == null || pathString.trim().isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (segment.equals(".") || segment.equals("..")) {
                throw new IllegalArgumentException("Invalid path segment \"" + segment + "\" in " + pathString);
            }
            if (childPath.length() > 0) {
                childPath.append('/');
            }
            childPath.append(segment);
        }
        return new StorageReference(storage, childPath.toString());
    }

    /**
     * Copies the file (a file: or content: Uri) to this path in the background and returns the
     * running UploadTask. The metadata is accepted as in Firebase, but not kept: nothing reads it
     * back from this store.
     */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        if (path.isEmpty()) {
            throw new IllegalArgumentException("Cannot upload to the root of the store; use child(path)");
        }
        UploadTask task = new UploadTask(storage.context, uri, new File(storage.rootDir(), path));
        task.start();
        return task;
    }
}
