// Stands in for the Amazon Mobile Ads SDK's registration (com.amazon.device.ads): keeps the test flag.
package com.amazon.device.ads;

public class AdRegistration {
    private static boolean testing;

    public static synchronized void enableTesting(boolean enable) {
        testing = enable;
    }
}
