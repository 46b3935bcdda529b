// Stand-in for the ad networks on the desktop: a rewarded video is ready once it was requested
// and pays its reward when shown, after which the next one is ready, as the SDK loads again after
// each show; interstitials show at once, banners do nothing.
package com.strict.mkenin.melletia;

public class DesktopAdsService implements AdsService {
    boolean rewardedLoaded;

    @Override
    public boolean isRewardedLoaded() {
        return rewardedLoaded;
    }

    @Override
    public void loadRewarded() {
        rewardedLoaded = true;
    }

    @Override
    public void showRewarded(String placement, RewardCallback callback) {
        if (!rewardedLoaded)
            return;
        if (callback != null)
            callback.onReward(placement, 1);
    }

    @Override
    public boolean showInterstitial(String placement) {
        return true;
    }

    @Override
    public void showBanner() {
    }

    @Override
    public void hideBanner() {
    }
}
