// Stand-in for myTarget's native ad content (com.my.target.nativeads.banners.NativePromoBanner);
// the ad network SDK is not served.
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public class NativePromoBanner {
    private final String title;

    public NativePromoBanner(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only the title comes from the constructor; this and every getter below return a fixed empty
     * or default value instead of the ad's content.
     */
    public String getDescription() {
        return null;
    }

    public String getCtaText() {
        return null;
    }

    public boolean hasVideo() {
        return false;
    }

    public String getNavigationType() {
        return "web";
    }

    public float getRating() {
        return 0f;
    }

    public int getVotes() {
        return 0;
    }

    public String getDomain() {
        return null;
    }

    public ImageData getIcon() {
        return null;
    }

    public ImageData getImage() {
        return null;
    }

    public ImageData getAdChoicesIcon() {
        return null;
    }

    public String getDisclaimer() {
        return null;
    }

    public String getAgeRestrictions() {
        return null;
    }

    public boolean hasAdChoices() {
        return false;
    }
}
