package com.seltavik.cg.application;

import android.app.Application;
import android.content.Context;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import app.data.AppConfig;
import app.data.AppHelper;

/**
 * The app's Application. It runs before any screen, service or receiver of the process, and sets
 * up what they all rely on: the storage paths in AppConfig (DataProvider reads them when its class
 * loads) and the Firebase services.
 */
public class GlobalApplication extends Application {

    private static GlobalApplication instance;

    /** True while a favourites (EduBank) sync with Firestore is running. */
    public static boolean favouriteSyncInProgress = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance and getAppContext return null until this line has run.
        instance = this;
        // This must run before anything reads the AppConfig paths. DataProvider copies them when
        // its class loads, so a later start would leave it with unset paths.
        initStoragePaths(this);
        FirebaseStorage.setAppContext(this);
    }

    public static GlobalApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * The Firestore holding the users' favourites and reviews. The user data, the contributions and
     * the app details are the same Firestore here: the app ships with one Firebase project.
     */
    public static FirebaseFirestore getUserFirestore() {
        return FirebaseFirestore.getInstance();
    }

    /** The Firestore the contributions are written to; see getUserFirestore. */
    public static FirebaseFirestore getContributionFirestore() {
        return FirebaseFirestore.getInstance();
    }

    /** The Firestore holding the app details and the cross-app mapping; see getUserFirestore. */
    public static FirebaseFirestore getAppDetailFirestore() {
        return FirebaseFirestore.getInstance();
    }

    /**
     * Fills the AppConfig storage paths. AppHelper.initStoragePaths picks the app's files folder on
     * external storage (the internal one when there is none); the downloaded media, the user
     * database and the extracted content database all live in that one folder, which the screens
     * read under several names.
     */
    private static void initStoragePaths(Context context) {
        AppHelper.initStoragePaths(context);
        String root = AppConfig.externalStoragePath;
        AppConfig.basePath = root;
        AppConfig.storagePath = root;
        AppConfig.baseStoragePath = root;
        AppConfig.imageFolder = root;
        AppConfig.imageBasePath = root;
        AppConfig.imageBaseUrl = root;
        AppConfig.storageRoot = root;
        AppConfig.userDataDir = root;
        AppConfig.contentDir = root;
        // This drops the last character of root and expects root to end in one, such as a trailing
        // separator. An empty root would throw StringIndexOutOfBoundsException here.
        AppConfig.appDataRoot = root.substring(0, root.length() - 1);
        AppConfig.baseUrl = AppConfig.appDataRoot;
    }
}
