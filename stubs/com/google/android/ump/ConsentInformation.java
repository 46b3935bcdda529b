// Stand-in for Google's User Messaging Platform consent information (com.google.android.ump); the
// consent SDK is not served. Consent is required unless the debug geography is outside the EEA (2),
// and once the form was answered it is obtained; the status is kept in the app's preferences.
// Offline, a request fails with a network error after a second.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final String STATUS_KEY = "ump_stand_in_consent_status";
    public static boolean offline;
    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        if (offline) {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> onFailure.onConsentInfoUpdateFailure(new FormError(2, "Network error")), 1000);
            return;
        }
        ConsentDebugSettings debug = parameters.debugSettings;
        int status = getConsentStatus();
        if (debug != null && debug.debugGeography == 2) {
            status = ConsentStatus.NOT_REQUIRED;
        } else if (status != ConsentStatus.OBTAINED) {
            status = ConsentStatus.REQUIRED;
        }
        preferences.edit().putInt(STATUS_KEY, status).apply();
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() {
        return preferences.getInt(STATUS_KEY, ConsentStatus.UNKNOWN);
    }

    public boolean isConsentFormAvailable() {
        return getConsentStatus() != ConsentStatus.NOT_REQUIRED;
    }

    void setConsentStatus(int status) {
        preferences.edit().putInt(STATUS_KEY, status).apply();
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
