// Stand-in for Firebase Crashlytics' internal logger (not served on Maven Central): the one call
// that http.HttpGetRequest makes, written to Android's log.
package com.google.firebase.crashlytics.internal;

import android.util.Log;

public class Logger {

    private static final String TAG = "FirebaseCrashlytics";
    private static final Logger DEFAULT = new Logger();

    public static Logger getLogger() {
        return DEFAULT;
    }

    public void v(String text) {
        Log.v(TAG, text);
    }
}
