// Stand-in for IronSource's banner layout (com.ironsource.mediationsdk.IronSourceBannerLayout); the ad
// network SDK is not served.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

public class IronSourceBannerLayout extends FrameLayout {
    public IronSourceBannerLayout(Context context) {
        super(context);
    }
}
