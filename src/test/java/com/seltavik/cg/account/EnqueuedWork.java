package com.seltavik.cg.account;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The job scheduler's part for JobIntentService: keeps the work enqueued for each job id, which a
 * test then hands to a new instance of the service (onHandleWork), as the system's job would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class EnqueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<Object[]> work = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        synchronized (work) {
            work.add(new Object[] {job.getId(), item.getIntent()});
        }
        return super.enqueue(job, item);
    }

    /** Runs the work enqueued under the job id on the service class; returns how many items ran. */
    static int run(int jobId, Class<? extends Service> service) {
        List<Intent> due = new ArrayList<>();
        synchronized (work) {
            for (int i = 0; i < work.size(); i++) {
                if ((Integer) work.get(i)[0] == jobId) {
                    due.add((Intent) work.remove(i--)[1]);
                }
            }
        }
        for (Intent intent : due) {
            Service instance = Robolectric.buildService(service, intent).create().get();
            ReflectionHelpers.callInstanceMethod(instance, "onHandleWork",
                    ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            instance.onDestroy();
        }
        return due.size();
    }
}
