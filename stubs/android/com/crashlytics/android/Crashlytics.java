package com.crashlytics.android;

import android.util.Log;

/** Stand-in for the Crashlytics SDK, which isn't served here: a logged message goes to the device log. */
public class Crashlytics {

    public static void log(String message) {
        Log.w("Crashlytics", String.valueOf(message));
    }
}
