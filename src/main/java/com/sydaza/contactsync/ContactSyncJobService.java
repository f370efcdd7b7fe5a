/*
 * Runs one sync on a background thread and records any failure message. It then tells the
 * scheduler the job is done without asking for a reschedule.
 */
package com.sydaza.contactsync;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class ContactSyncJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        new Thread(() -> {
            try {
                SyncRunner.run(this);
            } catch (Exception e) {
                SyncRunner.saveFailure(this, e.getMessage());
            }
            jobFinished(params, false);
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
