package com.strict.mkenin.melletia;

/**
 * The game's one way to the ads of its platform: rewarded videos, interstitials and banners.
 */
public interface AdsService {

    /** Told when a rewarded video is ready and when it pays its reward. */
    abstract class RewardCallback {
        public abstract void onReward(String type, int amount);

        public void onAdReady() {
        }
    }

    boolean isRewardedLoaded();

    void loadRewarded();

    void showRewarded(String placement, RewardCallback callback);

    /** Returns whether an interstitial was shown. */
    boolean showInterstitial(String placement);

    void showBanner();

    void hideBanner();
}
