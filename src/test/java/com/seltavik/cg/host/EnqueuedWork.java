package com.seltavik.cg.host;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The job host of JobIntentService (JobIntentService.enqueueWork hands the work to JobScheduler on
 * API 26+). Robolectric's JobScheduler keeps the job but drops its work item; with this shadow the
 * work intents are kept, and run() does what the
 * system does with them: it creates the job's service and hands it each intent. It is the JobScheduler
 * of every test (robolectric.properties), as the home screen enqueues work on each start.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class EnqueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Object[]> WORK = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (WORK) {
            WORK.add(new Object[] {job, work.getIntent()});
        }
        return super.enqueue(job, work);
    }

    /**
     * Empties the work list and drops JobIntentService's cached enqueuers, each holding the JobScheduler
     * of the test that first enqueued work for its service (both outlive a test within its class).
     */
    @Resetter
    public static void reset() {
        synchronized (WORK) {
            WORK.clear();
        }
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    /** Removes and returns the intents enqueued for the job id, oldest first (for a test that runs them itself). */
    public static List<Intent> take(int jobId) {
        List<Intent> taken = intents(jobId);
        synchronized (WORK) {
            WORK.removeIf(entry -> ((JobInfo) entry[0]).getId() == jobId);
        }
        return taken;
    }

    /** The intents enqueued for the job id so far, oldest first. */
    public static List<Intent> intents(int jobId) {
        List<Intent> intents = new ArrayList<>();
        synchronized (WORK) {
            for (Object[] entry : WORK) {
                if (((JobInfo) entry[0]).getId() == jobId) {
                    intents.add((Intent) entry[1]);
                }
            }
        }
        return intents;
    }

    /**
     * Runs the work enqueued for the job id as the system would: creates the job's service and calls
     * its onHandleWork with each intent, then destroys it. Returns the number of intents handled.
     */
    public static int run(int jobId) throws Exception {
        List<Object[]> pending = new ArrayList<>();
        synchronized (WORK) {
            for (int i = 0; i < WORK.size(); i++) {
                if (((JobInfo) WORK.get(i)[0]).getId() == jobId) {
                    pending.add(WORK.remove(i--));
                }
            }
        }
        for (Object[] entry : pending) {
            Class<? extends Service> serviceClass = Class.forName(((JobInfo) entry[0]).getService().getClassName())
                    .asSubclass(Service.class);
            Service service = Robolectric.buildService(serviceClass).create().get();
            Method onHandleWork = serviceClass.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(service, (Intent) entry[1]);
            service.onDestroy();
        }
        return pending.size();
    }
}
