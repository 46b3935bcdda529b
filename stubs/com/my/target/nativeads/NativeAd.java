// Stand-in for myTarget's native ad (com.my.target.nativeads.NativeAd); the ad network SDK is not
// served. A slot id above 0 fills; a registered view reports shown.
package com.my.target.nativeads;

import android.content.Context;
import android.view.View;
import com.my.target.common.MainThread;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.my.target.nativeads.views.MediaAdView;
import java.util.List;

public class NativeAd {
    private final int slotId;
    private NativeAdListener listener;
    private NativePromoBanner banner;

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void setAdChoicesPlacement(int placement) {
    }

    public void setCachePolicy(int policy) {
    }

    public void load() {
        MainThread.post(() -> {
            if (listener == null) return;
            if (slotId > 0) {
                banner = new NativePromoBanner("Ad of slot " + slotId);
                listener.onLoad(banner, this);
            } else {
                listener.onNoAd("No ad for slot " + slotId, this);
            }
        });
    }

    /**
     * The bid is ignored and the slot id decides, as in load.
     */
    public void loadFromBid(String bid) {
        load();
    }

    public NativePromoBanner getBanner() {
        return banner;
    }

    public void handleAdChoicesClick(Context context) {
    }

    public void registerView(View view, List<View> clickableViews, MediaAdView mediaView) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                if (listener != null) listener.onClick(this);
            });
        }
        if (listener != null) listener.onShow(this);
    }

    /**
     * The click handlers set by registerView stay in place, so clicks still reach the listener;
     * the SDK detaches the view.
     */
    public void unregisterView() {
    }

    public interface NativeAdListener {
        void onLoad(NativePromoBanner banner, NativeAd ad);

        void onNoAd(String reason, NativeAd ad);

        void onClick(NativeAd ad);

        void onShow(NativeAd ad);

        void onVideoPlay(NativeAd ad);

        void onVideoPause(NativeAd ad);

        void onVideoComplete(NativeAd ad);
    }
}
