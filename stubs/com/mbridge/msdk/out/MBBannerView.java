// Stand-in for Mintegral's banner view (com.mbridge.msdk.out.MBBannerView); the ad network SDK is
// not served. A token from the bid stand-in fills with a plain green banner, whose impression is
// logged once it is on screen.
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {
    private MBridgeIds ids;
    private BannerAdListener listener;
    private String requestId;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setRefreshTime(int seconds) {
    }

    public void setAllowShowCloseBtn(boolean allow) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String token) {
        MainThread.post(() -> {
            if (listener == null) return;
            if (MainThread.isValidToken(token)) {
                requestId = "request-" + token;
                setBackgroundColor(Color.rgb(30, 150, 70));
                listener.onLoadSuccessed(ids);
            } else {
                listener.onLoadFailed(ids, "EXCEPTION_RETURN_EMPTY");
            }
        });
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (requestId != null && listener != null) listener.onLogImpression(ids);
    }

    public void release() {
        listener = null;
        requestId = null;
    }
}
