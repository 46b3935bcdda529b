// Stand-in for myTarget's interstitial ad (com.my.target.ads.InterstitialAd); the ad network SDK is
// not served. A slot id above 0 fills; showing reports displayed, video completed and dismissed.
package com.my.target.ads;

import android.app.Activity;
import android.content.Context;
import com.my.target.common.CustomParams;
import com.my.target.common.MainThread;

public class InterstitialAd {
    private final int slotId;
    private final CustomParams customParams = new CustomParams();
    private InterstitialAdListener listener;
    private Object engine;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public InterstitialAdListener getListener() {
        return listener;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    /** The loaded ad, null before a load and after showing. */
    public Object getEngine() {
        return engine;
    }

    public void load() {
        MainThread.post(() -> {
            if (listener == null) return;
            if (slotId > 0) {
                engine = "slot " + slotId;
                listener.onLoad(this);
            } else {
                listener.onNoAd("No ad for slot " + slotId, this);
            }
        });
    }

    /**
     * The bid is ignored and the slot id decides, as in load; the SDK loads the ad that the bid
     * carries.
     */
    public void loadFromBid(String bid) {
        load();
    }

    /**
     * The activity is unused and nothing appears on screen; the SDK opens the ad full screen.
     */
    public void show(Activity activity) {
        MainThread.post(() -> {
            if (listener == null || engine == null) return;
            engine = null;
            listener.onDisplay(this);
            listener.onVideoCompleted(this);
            listener.onDismiss(this);
        });
    }

    public void destroy() {
        engine = null;
        listener = null;
    }

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);
    }
}
