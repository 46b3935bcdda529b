// Stand-in for Mintegral's bidding rewarded video (com.mbridge.msdk.out.MBBidRewardVideoHandler); the
// ad network SDK is not served. A token from the bid stand-in loads; showing reports shown, video
// completed and closed with the view complete.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBBidRewardVideoHandler {
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private String requestId;

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void playVideoMute(int mute) {
    }

    public void loadFromBid(String token) {
        MainThread.post(() -> {
            if (listener == null) return;
            if (MainThread.isValidToken(token)) {
                requestId = "request-" + token;
                listener.onLoadSuccess(ids);
                listener.onVideoLoadSuccess(ids);
            } else {
                listener.onVideoLoadFail(ids, "EXCEPTION_RETURN_EMPTY");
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
