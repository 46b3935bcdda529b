// Stand-in for Mintegral's media view (com.mbridge.msdk.nativex.view.MBMediaView); the ad network SDK
// is not served.
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.OnMBMediaViewListener;

public class MBMediaView extends FrameLayout {
    public MBMediaView(Context context) {
        super(context);
    }

    public void setVideoSoundOnOff(boolean on) {
    }

    public void setNativeAd(Campaign campaign) {
    }

    public void setOnMediaViewListener(OnMBMediaViewListener listener) {
    }

    /** Spelled as in the SDK. */
    public void destory() {
    }
}
