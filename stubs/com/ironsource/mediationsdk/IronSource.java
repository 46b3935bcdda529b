// Stand-in for the IronSource (LevelPlay) ad SDK (com.ironsource.mediationsdk.IronSource); the ad
// network SDK is not served. After init with an app key, loads fill; showing reports opened, the
// impression (revenue 0.002, "BID"), the reward for rewarded videos, and closed.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import java.util.ArrayList;
import java.util.List;

public final class IronSource {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<ImpressionDataListener> impressionListeners = new ArrayList<>();
    private static boolean initialized;
    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoManualListener rewardedListener;
    private static AdInfo interstitial;
    private static AdInfo rewarded;

    private IronSource() {
    }

    public static void init(Context context, String appKey, InitializationListener listener) {
        MAIN.post(() -> {
            initialized = appKey != null && !appKey.isEmpty();
            if (initialized) listener.onInitializationComplete();
        });
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    /**
     * Every impression here reports revenue 0.002 with precision "BID" to each listener, while
     * IronSource reports the impression's actual revenue and precision.
     */
    private static void impression(AdInfo info) {
        for (ImpressionDataListener listener : new ArrayList<>(impressionListeners)) {
            listener.onImpressionSuccess(new ImpressionData(info.getInstanceId(), 0.002, "BID"));
        }
    }

    private static IronSourceError notInitialized() {
        return new IronSourceError(508, "Init has not finished");
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Once init has succeeded, every load in this stub fills at once with a fixed AdInfo, while in
     * IronSource a load can end with no fill.
     */
    public static void loadInterstitial() {
        MAIN.post(() -> {
            if (interstitialListener == null) return;
            if (!initialized) {
                interstitialListener.onAdLoadFailed(notInitialized());
                return;
            }
            interstitial = new AdInfo("interstitial");
            interstitialListener.onAdReady(interstitial);
        });
    }

    public static boolean isInterstitialReady() {
        return interstitial != null;
    }

    public static void showInterstitial() {
        MAIN.post(() -> {
            AdInfo info = interstitial;
            if (info == null || interstitialListener == null) return;
            interstitial = null;
            interstitialListener.onAdOpened(info);
            impression(info);
            interstitialListener.onAdClosed(info);
        });
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedListener = listener;
    }

    public static void loadRewardedVideo() {
        MAIN.post(() -> {
            if (rewardedListener == null) return;
            if (!initialized) {
                rewardedListener.onAdLoadFailed(notInitialized());
                return;
            }
            rewarded = new AdInfo("rewarded");
            rewardedListener.onAdReady(rewarded);
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewarded != null;
    }

    public static void showRewardedVideo() {
        MAIN.post(() -> {
            AdInfo info = rewarded;
            if (info == null || rewardedListener == null) return;
            rewarded = null;
            rewardedListener.onAdOpened(info);
            impression(info);
            rewardedListener.onAdRewarded(new Placement(), info);
            rewardedListener.onAdClosed(info);
        });
    }

    /**
     * The size argument is ignored in this stub, while IronSource sizes the banner by it.
     */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout layout) {
        MAIN.post(() -> {
            if (layout.listener == null) return;
            if (!initialized) {
                layout.listener.onAdLoadFailed(notInitialized());
                return;
            }
            layout.setBackgroundColor(Color.rgb(200, 120, 20));
            layout.listener.onAdLoaded(new AdInfo("banner"));
        });
    }

    public static void destroyBanner(IronSourceBannerLayout layout) {
        layout.listener = null;
    }
}
