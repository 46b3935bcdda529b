// Stand-in for Mintegral's AdChoices icon (com.mbridge.msdk.widget.MBAdChoice); the ad network SDK is
// not served.
package com.mbridge.msdk.widget;

import android.content.Context;
import android.widget.ImageView;
import com.mbridge.msdk.out.Campaign;

public class MBAdChoice extends ImageView {
    public MBAdChoice(Context context) {
        super(context);
    }

    public void setCampaign(Campaign campaign) {
    }
}
