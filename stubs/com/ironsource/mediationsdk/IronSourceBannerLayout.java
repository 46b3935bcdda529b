// Stand-in for IronSource's banner layout (com.ironsource.mediationsdk.IronSourceBannerLayout); the ad
// network SDK is not served.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    LevelPlayBannerListener listener;

    public IronSourceBannerLayout(Context context) {
        super(context);
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        this.listener = listener;
    }
}
