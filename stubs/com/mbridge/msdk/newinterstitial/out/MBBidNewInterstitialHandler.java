// Stand-in for Mintegral's bidding interstitial (com.mbridge.msdk.newinterstitial.out); the ad
// network SDK is not served. A token from the bid stand-in loads; showing reports shown, video
// completed and closed.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MainThread;
import com.mbridge.msdk.out.RewardInfo;

public class MBBidNewInterstitialHandler {
    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    private String requestId;

    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * The mute flag is ignored in this stub; the Mintegral SDK applies it to the video it plays.
     */
    public void playVideoMute(int mute) {
    }

    public void loadFromBid(String token) {
        MainThread.post(() -> {
            if (listener == null) return;
            if (MainThread.isValidToken(token)) {
                requestId = "request-" + token;
                listener.onLoadCampaignSuccess(ids);
                listener.onResourceLoadSuccess(ids);
            } else {
                listener.onResourceLoadFail(ids, "EXCEPTION_RETURN_EMPTY");
            }
        });
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean isBidReady() {
        return requestId != null;
    }

    public void showFromBid() {
        // Nothing appears on screen here, whereas the SDK plays the ad.
        MainThread.post(() -> {
            if (listener == null) return;
            if (requestId == null) {
                listener.onShowFail(ids, "Ad not ready");
                return;
            }
            requestId = null;
            listener.onAdShow(ids);
            listener.onVideoComplete(ids);
            listener.onAdClose(ids, new RewardInfo(true));
        });
    }
}
