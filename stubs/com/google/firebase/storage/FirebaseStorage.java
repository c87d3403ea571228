// Stand-in for Cloud Storage for Firebase (a server): an in-process file store. Uploaded files are
// kept under <app files dir>/firebase_storage/<storage path>. The files dir comes from a Context
// that the app's Application hands over once with setAppContext(Context) (not part of the
// Firebase API: the real SDK gets it from FirebaseApp, which is not served here).
// Threading: see UploadTask (bytes are copied on a background thread; progress, success and
// failure listeners run on the main thread).
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {
    private static Context appContext;
    private static FirebaseStorage instance;

    final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    /** Called once by the app's Application, before the first getInstance(). */
    public static synchronized void setAppContext(Context context) {
        Context application = context.getApplicationContext();
        appContext = application != null ? application : context;
    }

    public static synchronized FirebaseStorage getInstance() {
        // Firebase's getInstance() needs no such call; it needs an initialized default FirebaseApp
        // instead.
        if (appContext == null) {
            throw new IllegalStateException("FirebaseStorage.setAppContext(Context) has not been called");
        }
        if (instance == null || instance.context != appContext) {
            instance = new FirebaseStorage(appContext);
        }
        return instance;
    }

    /** The root of the store; use child(path) to name a file. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File rootDir() {
        return new File(context.getFilesDir(), "firebase_storage");
    }
}
