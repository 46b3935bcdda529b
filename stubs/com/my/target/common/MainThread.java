// Stand-in helper of the myTarget SDK stand-ins: they answer on the main thread, as the SDK does.
package com.my.target.common;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    public static void post(Runnable action) {
        HANDLER.post(action);
    }
}
