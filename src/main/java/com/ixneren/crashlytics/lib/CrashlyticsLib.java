/*
 * Sends handled-exception reporting to Firebase Crashlytics. init installs a static
 * HandledExceptionLogger whose messages, custom keys and exceptions all go to the Crashlytics
 * instance, and exceptions are also written to the local log. logPayingUser adds a fixed line to
 * the Crashlytics log.
 */
package com.ixneren.crashlytics.lib;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixneren.common.android.HandledExceptionLogger;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

public class CrashlyticsLib {
    private static final String tag;
    static {
        tag = CrashlyticsLib.class.getSimpleName();
    }

    public static void logPayingUser() {
        FirebaseCrashlytics.getInstance().log("Is Paying User");
    }

    /**
     * Created once when the class loads. init ignores its context and only installs this logger in
     * the factory, so calling init again changes nothing.
     */
    private static HandledExceptionLogger logger = new HandledExceptionLogger() {
        @Override
        public void logMessage(String message) {
            FirebaseCrashlytics.getInstance().log(message);
        }

        @Override
        public void setCustomKey(String key, String value) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }

        @Override
        public void logException(Throwable t) {
            Log.error(tag, "Sent to crashlytics: " + t);
            FirebaseCrashlytics.getInstance().recordException(t);
        }
    };

    public static void init(Context context) {
        HandledExceptionLoggerFactory.setLogger(logger);
    }
}
