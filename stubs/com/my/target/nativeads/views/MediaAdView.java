// Stand-in for myTarget's media view (com.my.target.nativeads.views.MediaAdView); the ad network
// SDK is not served.
package com.my.target.nativeads.views;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaAdView extends FrameLayout {
    public MediaAdView(Context context) {
        super(context);
    }

    /** Width by height of the media, 0 when unknown. */
    public float getMediaAspectRatio() {
        return 0f;
    }
}
