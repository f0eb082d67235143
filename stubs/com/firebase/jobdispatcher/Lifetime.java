// Stands in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which runs jobs
// through Google Play services: here a scheduled job runs at once by starting its service.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int UNTIL_NEXT_BOOT = 1;
    public static final int FOREVER = 2;
}
