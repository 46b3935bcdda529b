// Stand-in for Mintegral's native campaign (com.mbridge.msdk.out.Campaign); the ad network SDK is not
// served.
package com.mbridge.msdk.out;

import android.graphics.drawable.Drawable;

public class Campaign {
    private final String appName;

    public Campaign(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * This and the getters below return fixed empty values here; the SDK fills them from the
     * loaded ad.
     */
    public String getAppDesc() {
        return null;
    }

    public String getAdCall() {
        return null;
    }

    public double getRating() {
        return 0.0;
    }

    public int getNumberRating() {
        return 0;
    }

    public Drawable getIconDrawable() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public Drawable getBigDrawable() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getPackageName() {
        return null;
    }
}
