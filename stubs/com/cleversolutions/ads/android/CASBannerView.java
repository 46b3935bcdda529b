// Stand-in for the banner view type that ads.bridge.BannerViewListener names
// (com.cleversolutions.ads.android.CASBannerView); that SDK is not served.
package com.cleversolutions.ads.android;

import android.content.Context;
import android.widget.FrameLayout;

public class CASBannerView extends FrameLayout {
    public CASBannerView(Context context) {
        super(context);
    }
}
