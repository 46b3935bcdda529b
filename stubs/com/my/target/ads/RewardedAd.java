// Stand-in for myTarget's rewarded ad (com.my.target.ads.RewardedAd); the ad network SDK is not
// served. A slot id above 0 fills; showing reports displayed, the reward and dismissed.
package com.my.target.ads;

import android.app.Activity;
import android.content.Context;
import com.my.target.common.CustomParams;
import com.my.target.common.MainThread;

public class RewardedAd {
    private final int slotId;
    private final CustomParams customParams = new CustomParams();
    private RewardedAdListener listener;
    private Object engine;

    public RewardedAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public RewardedAdListener getListener() {
        return listener;
    }

    public void setListener(RewardedAdListener listener) {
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
     * The activity is unused and nothing appears on screen; the SDK shows the ad full screen.
     */
    public void show(Activity activity) {
        MainThread.post(() -> {
            if (listener == null || engine == null) return;
            engine = null;
            listener.onDisplay(this);
            listener.onReward(new Reward(), this);
            listener.onDismiss(this);
        });
    }

    public void destroy() {
        engine = null;
        listener = null;
    }

    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(String reason, RewardedAd ad);

        void onClick(RewardedAd ad);

        void onDisplay(RewardedAd ad);

        void onDismiss(RewardedAd ad);

        void onReward(Reward reward, RewardedAd ad);
    }
}
