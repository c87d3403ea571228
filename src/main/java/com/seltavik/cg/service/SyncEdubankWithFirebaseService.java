/*
 * Syncs unsynced favourite entities to Firestore as queued JobIntentService work. enqueueSync
 * stores the preferences, callback and app name in static fields, and onHandleWork starts
 * EdubankSyncTask on the thread pool. The task reads the unsynced favourites through DataProvider,
 * then posts AppHelper.syncFavouritesWithFirestore to the main thread to run 300 ms later.
 */
package com.seltavik.cg.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.seltavik.cg.carcassonne.R;

import app.data.AppHelper;
import app.data.DataProvider;
import app.model.Entity;
import app.listener.EdubankSyncCallback;

import java.util.ArrayList;

public class SyncEdubankWithFirebaseService extends JobIntentService {

    private static EdubankSyncCallback callback;
    private static String appName;
    /**
     * Static because the framework creates the job instance. preferences is stored before
     * enqueueWork and callback and appName after it, and each later enqueue overwrites all three.
     */
    private static SharedPreferences preferences;

    public static void enqueueSync(Context context, Intent intent, EdubankSyncCallback syncCallback, SharedPreferences preferences1) {
        preferences = preferences1;
        JobIntentService.enqueueWork(context, SyncEdubankWithFirebaseService.class, 1101, intent);
        callback = syncCallback;
        appName = context.getResources().getString(R.string.app_name);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        new EdubankSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class EdubankSyncTask extends AsyncTask<Void, Void, Void> {

        ArrayList<Entity> terms;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // An IndexOutOfBoundsException leaves terms null, and that null is still passed to
                // the sync below.
                terms = new DataProvider(true).getUnsyncedFavorites();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            try {

                System.out.println("Rev Check : SyncEdubankWithFirebaseService : try ");
                Handler handler = new Handler(Looper.getMainLooper());
                // The sync runs on the main looper 300 ms later, after doInBackground has already
                // returned, so exceptions thrown inside it escape the surrounding try.
                handler.postDelayed(() -> {
                    System.out.println("EduBank check : SyncEduBankWithFireBaseService");
                    AppHelper.syncFavouritesWithFirestore(terms, callback, appName, preferences);
                }, 300);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Rev Check : SyncEdubankWithFirebaseService : catch ");
                // Reached only if creating the handler or posting the delayed sync throws; this is
                // the only place in the file that reports failure to the callback.
                callback.onFavouritesRefreshFailed();
            }
            return null;
        }
    }
}
