// Stands in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which runs jobs
// through Google Play services: here a scheduled job runs at once by starting its service.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public final class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        Intent intent = new Intent(context, job.getService()).putExtra(JobService.EXTRA_TAG, job.getTag());
        return context.startService(intent) != null ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS : FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
    }
}
