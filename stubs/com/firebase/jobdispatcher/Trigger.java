// Stands in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which runs jobs
// through Google Play services: here a scheduled job runs at once by starting its service.
package com.firebase.jobdispatcher;

public final class Trigger {
    public static final Object NOW = new Object();
}
