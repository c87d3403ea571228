/*
 * Runs a cross-app usage sync as queued JobIntentService work. enqueueSync stores the app name and
 * callback in static fields. onHandleWork then starts a CrossAppSyncTask, which reads records from
 * DataProvider and passes them, together with those statics, to AppHelper.loadAppMapping.
 */
package com.seltavik.cg.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.app.JobIntentService;

import app.data.AppHelper;
import app.data.DataProvider;
import app.model.FactRecord;
import app.listener.SyncCallback;

import java.util.List;

public class SyncCrossAppFirebaseService extends JobIntentService {

    /**
     * Static so the job instance, which the framework creates, can reach values set in
     * enqueueSync. Each call overwrites them, so the last caller's values are used.
     */
    private static SyncCallback callback;
    private static String appName;

    public static void enqueueSync(Context context, Intent intent, String appName, SyncCallback syncCallback) {
        // Job id 1102: the favourites sync (SyncEdubankWithFirebaseService) has 1101.
        JobIntentService.enqueueWork(context, SyncCrossAppFirebaseService.class, 1102, intent);
        callback = syncCallback;
        SyncCrossAppFirebaseService.appName = appName;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        System.out.println("syncing crossapp");
        // Uses the thread pool rather than the serial executor. onHandleWork returns right after
        // starting the task, so the job's tracked work ends before the sync does.
        new CrossAppSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class CrossAppSyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                DataProvider dataProvider = new DataProvider(true);
                List<FactRecord> records = dataProvider.getCrossAppsUsed();
                AppHelper.loadAppMapping(Integer.parseInt("840"), appName, records, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
