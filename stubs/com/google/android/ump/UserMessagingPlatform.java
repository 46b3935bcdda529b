// Stand-in for Google's User Messaging Platform (com.google.android.ump.UserMessagingPlatform); the
// consent SDK is not served. A form loads while consent is required; while forms time out, a load
// fails with a timeout error after a second.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    public static boolean formsTimeOut;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
            OnConsentFormLoadFailureListener onFailure) {
        ConsentInformation information = getConsentInformation(context);
        if (formsTimeOut) {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> onFailure.onConsentFormLoadFailure(new FormError(4, "Timeout")), 1000);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (information.isConsentFormAvailable()) {
                onSuccess.onConsentFormLoadSuccess(new ConsentForm(information));
            } else {
                onFailure.onConsentFormLoadFailure(new FormError(3, "No available form"));
            }
        });
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}
