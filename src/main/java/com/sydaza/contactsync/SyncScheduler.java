/*
 * Registers or cancels a periodic background job that runs ContactSyncJobService about every three
 * hours while any network is available. Scheduling is skipped when no token is stored, and a
 * scheduling failure is recorded as a warning status instead of being thrown.
 */
package com.sydaza.contactsync;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

class SyncScheduler {
    /**
     * A fixed id lets schedule replace an existing job with the same id rather than add a second
     * one, and lets cancel find it.
     */
    private static final int JOB_ID = 5256;
    /**
     * 3 × 60 × 60 × 1000 = 10,800,000 ms.
     */
    private static final long THREE_HOURS = 3L * 60L * 60L * 1000L;

    static void schedule(Context ctx) {
        SharedPreferences p = ctx.getSharedPreferences("saas_contact_sync", Context.MODE_PRIVATE);
        if (p.getString("token", "").isEmpty()) return;

        try {
            JobScheduler scheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler == null) return;

            JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(ctx, ContactSyncJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(THREE_HOURS)
                    .build();

            scheduler.schedule(job);
        } catch (Exception e) {
            p.edit()
                    .putString("last_sync_status", "warning")
                    .putString("last_sync_message", "Automatic sync could not be scheduled: " + e.getMessage())
                    .apply();
        }
    }

    /**
     * Errors are ignored, so cancelling is best effort and needs no stored token.
     */
    static void cancel(Context ctx) {
        try {
            JobScheduler scheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) scheduler.cancel(JOB_ID);
        } catch (Exception ignored) {
        }
    }
}
