// Stands in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which runs jobs
// through Google Play services: here a scheduled job runs at once by starting its service.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        if (driver.schedule(job) != SCHEDULE_RESULT_SUCCESS) {
            throw new ScheduleFailedException("Failed to schedule " + job.getTag());
        }
    }

    public static final class ScheduleFailedException extends RuntimeException {
        public ScheduleFailedException(String message) {
            super(message);
        }
    }
}
