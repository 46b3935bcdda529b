// Stand-in for Mintegral's bidding native handler (com.mbridge.msdk.out.MBBidNativeHandler); the ad
// network SDK is not served. A token from the bid stand-in loads one campaign; a registered view
// logs the impression.
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MBBidNativeHandler {
    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener listener;

    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("placement_id", placementId);
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void bidLoad(String token) {
        MainThread.post(() -> {
            if (listener == null) return;
            if (MainThread.isValidToken(token)) {
                // The one campaign carries only an app name, and the template is always 0; the
                // SDK's campaigns carry the full ad content.
                listener.onAdLoaded(Collections.singletonList(new Campaign("Ad of unit " + properties.get("unit_id"))), 0);
            } else {
                listener.onAdLoadError("EXCEPTION_RETURN_EMPTY");
            }
        });
    }

    public void registerView(View view, List<View> clickableViews, Campaign campaign) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                if (listener != null) listener.onAdClick(campaign);
            });
        }
        if (listener != null) listener.onLoggingImpression(0);
    }

    public void unregisterView(View view, List<View> clickableViews, Campaign campaign) {
        for (View clickable : clickableViews) clickable.setOnClickListener(null);
    }

    public void bidRelease() {
        listener = null;
    }
}
