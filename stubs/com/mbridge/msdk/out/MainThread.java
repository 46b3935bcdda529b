// Stand-in helper of the Mintegral SDK stand-ins: they answer on the main thread, as the SDK does.
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    public static void post(Runnable action) {
        HANDLER.post(action);
    }

    /** A bid token issued by the bid stand-in: "token-" and the unit id. */
    public static boolean isValidToken(String token) {
        return token != null && token.startsWith("token-");
    }
}
