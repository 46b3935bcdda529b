// Stand-in for Mintegral's extended campaign (com.mbridge.msdk.foundation.entity.CampaignEx); the ad
// network SDK is not served.
package com.mbridge.msdk.foundation.entity;

import com.mbridge.msdk.out.Campaign;

public class CampaignEx extends Campaign {
    private final String videoUrlEncode;

    public CampaignEx(String appName, String videoUrlEncode) {
        super(appName);
        this.videoUrlEncode = videoUrlEncode;
    }

    public String getVideoUrlEncode() {
        return videoUrlEncode;
    }
}
