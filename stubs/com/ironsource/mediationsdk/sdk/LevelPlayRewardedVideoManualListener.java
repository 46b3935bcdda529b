// Stand-in for IronSource's rewarded video listener (com.ironsource.mediationsdk.sdk); the ad network
// SDK is not served.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

public interface LevelPlayRewardedVideoManualListener {
    void onAdReady(AdInfo info);

    void onAdLoadFailed(IronSourceError error);

    void onAdOpened(AdInfo info);

    void onAdRewarded(Placement placement, AdInfo info);

    void onAdClosed(AdInfo info);
}
