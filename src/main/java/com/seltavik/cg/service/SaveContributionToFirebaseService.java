package com.seltavik.cg.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import app.data.AppHelper;
import app.listener.ContributionCallback;
import app.model.ContributionForm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queues the save of a contribution made on one of the contribution forms. The job writes the
 * form to the contributions Firestore under the contribution type (for example "Places",
 * "Food", "Language"), or keeps it on the device when there is no network (AppHelper
 * .saveContribution), and reports to the form's callback. The form, its callback and the screen
 * cannot travel in the Intent, so each enqueued save is held here under an id that the Intent
 * carries; several saves may wait at once.
 */
public class SaveContributionToFirebaseService extends JobIntentService {

    private static final int JOB_ID = 1105;
    private static final String EXTRA_SAVE_ID = "intent_contribution_save_id";
    private static final String EXTRA_TIME = "intent_contribution_time";
    private static final String EXTRA_TYPE = "intent_contribution_type";

    /**
     * Ids start at 1, so the default 0 that onHandleWork reads for a missing extra never matches a
     * save.
     */
    private static final AtomicInteger nextSaveId = new AtomicInteger(1);
    /**
     * Entries are put on the caller's thread and removed on the job's worker thread, so the map
     * must be concurrent.
     */
    private static final Map<Integer, PendingSave> pendingSaves = new ConcurrentHashMap<>();

    private static class PendingSave {
        final Activity activity;
        final ContributionCallback callback;
        final ContributionForm form;

        PendingSave(Activity activity, ContributionCallback callback, ContributionForm form) {
            this.activity = activity;
            this.callback = callback;
            this.form = form;
        }
    }

    /**
     * Enqueues the save. time is the form's start time (it names the Firestore document), type
     * the contribution type, intent an Intent for this service.
     */
    public static void startContributionSave(Activity activity, long time, String type, Intent intent,
                                             ContributionCallback callback, ContributionForm form) {
        int saveId = nextSaveId.getAndIncrement();
        // The entry is stored before enqueueing, so the job can never run before its save is
        // there.
        pendingSaves.put(saveId, new PendingSave(activity, callback, form));
        intent.putExtra(EXTRA_SAVE_ID, saveId);
        intent.putExtra(EXTRA_TIME, time);
        intent.putExtra(EXTRA_TYPE, type);
        try {
            JobIntentService.enqueueWork(activity, SaveContributionToFirebaseService.class, JOB_ID, intent);
        } catch (RuntimeException e) {
            // A failed enqueue would otherwise leave the entry, and its activity, in the map for
            // good.
            pendingSaves.remove(saveId);
            throw e;
        }
    }

    /** Same as startContributionSave. */
    public static void enqueueSave(Activity activity, long time, String type, Intent intent,
                                   ContributionCallback callback, ContributionForm form) {
        startContributionSave(activity, time, type, intent, callback, form);
    }

    /** Same as startContributionSave. */
    public static void saveContribution(Activity activity, long time, String type, Intent intent,
                                        ContributionCallback callback, ContributionForm form) {
        startContributionSave(activity, time, type, intent, callback, form);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // remove() hands each save to one run only. An Intent that is delivered again, or has no
        // known id, finds nothing and is dropped.
        final PendingSave save = pendingSaves.remove(intent.getIntExtra(EXTRA_SAVE_ID, 0));
        if (save == null) {
            return;
        }
        // A missing time falls back to now, which also names the document.
        final long time = intent.getLongExtra(EXTRA_TIME, System.currentTimeMillis());
        final String type = intent.getStringExtra(EXTRA_TYPE);
        // The save registers Firestore listeners bound to the screen and a Handler, so it runs on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(() ->
                AppHelper.saveContribution(save.activity, time, type, save.form, new ScreenCallback(save), true));
    }

    /**
     * Passes the save's progress on to the form's callback while its screen is still there. The
     * contribution is saved even when the user has left the screen meanwhile, but a form that is
     * gone has nothing left to show.
     */
    private static class ScreenCallback implements ContributionCallback {
        private final PendingSave save;

        ScreenCallback(PendingSave save) {
            this.save = save;
        }

        private boolean screenGone() {
            // Once the activity is finishing or destroyed, progress is no longer passed to its
            // callback.
            return save.activity.isFinishing() || save.activity.isDestroyed();
        }

        @Override
        public void onStart() {
            if (!screenGone()) {
                save.callback.onStart();
            }
        }

        @Override
        public void onComplete() {
            if (!screenGone()) {
                save.callback.onComplete();
            }
        }

        @Override
        public void onFailure() {
            if (!screenGone()) {
                save.callback.onFailure();
            }
        }
    }
}
