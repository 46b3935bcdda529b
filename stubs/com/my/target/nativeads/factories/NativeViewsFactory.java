// Stand-in for myTarget's native view factory (com.my.target.nativeads.factories); the ad network
// SDK is not served.
package com.my.target.nativeads.factories;

import android.content.Context;
import com.my.target.nativeads.views.MediaAdView;

public final class NativeViewsFactory {
    private NativeViewsFactory() {
    }

    public static MediaAdView getMediaAdView(Context context) {
        return new MediaAdView(context);
    }
}
