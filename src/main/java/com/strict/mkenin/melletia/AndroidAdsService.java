package com.strict.mkenin.melletia;

import ads.bridge.AdEventListener;
import ads.bridge.AdManager;
import ads.bridge.AdType;
import android.app.Activity;
import android.view.ViewGroup;
import com.badlogic.gdx.Gdx;

/**
 * The game's ads on Android, over the ad SDK's manager. The SDK loads every placement at its start
 * and again after each show, and a rewarded video when the game asks for one (a load goes to the
 * SDK's own worker); the rest is called on the UI thread, and a reward goes back to the game's
 * render thread.
 */
public class AndroidAdsService implements AdsService {
    final Activity activity;
    final AdManager manager;
    /** The layout the banner is placed in, at its bottom. */
    final ViewGroup bannerContainer;

    public AndroidAdsService(Activity activity, AdManager manager, ViewGroup bannerContainer) {
        this.activity = activity;
        this.manager = manager;
        this.bannerContainer = bannerContainer;
    }

    @Override
    public boolean isRewardedLoaded() {
        return manager.isAvailable(AdType.Rewarded);
    }

    @Override
    public void loadRewarded() {
        manager.load(AdType.Rewarded);
    }

    @Override
    public void showRewarded(String placement, RewardCallback callback) {
        activity.runOnUiThread(() -> manager.showRewarded(activity, new AdEventListener() {
            @Override
            public void onComplete() {
                if (callback != null)
                    Gdx.app.postRunnable(() -> callback.onReward(placement, 1));
            }

            @Override
            public void onClosed() {
            }
        }));
    }

    @Override
    public boolean showInterstitial(String placement) {
        if (!manager.isAvailable(AdType.Interstitial))
            return false;
        activity.runOnUiThread(() -> manager.showInterstitial(activity, () -> {
        }));
        return true;
    }

    @Override
    public void showBanner() {
        activity.runOnUiThread(() -> manager.showBanner(bannerContainer));
    }

    @Override
    public void hideBanner() {
        activity.runOnUiThread(manager::hideBanner);
    }
}
