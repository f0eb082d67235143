// Stands in for IronSource MobileCore's logger (com.ironsource.mobilcore): writes to the Android log.
package com.ironsource.mobilcore;

class Logger {
    static void log(String message, int level) {
        android.util.Log.d("MobileCore", level + " " + message);
    }
}
