// Stand-in for Mintegral's bidder (com.mbridge.msdk.mbbid.out.BidManager); the ad network SDK is not
// served. It bids one cent above the floor, or 1.00 without a floor, with a token that the ad
// stand-ins load; a unit id left empty fails.
package com.mbridge.msdk.mbbid.out;

import android.os.Handler;
import android.os.Looper;
import java.util.Locale;

public class BidManager {
    private static int bids;
    private final String unitId;
    private final String floorPrice;
    private BidListennning listener;

    public BidManager(BannerBidRequestParams params) {
        this(params.placementId, params.unitId, params.floorPrice);
    }

    public BidManager(String placementId, String unitId, String floorPrice) {
        this.unitId = unitId;
        this.floorPrice = floorPrice;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (unitId == null || unitId.isEmpty()) {
                listener.onFailed("EXCEPTION_UNIT_NOT_FOUND");
                return;
            }
            double price = floorPrice == null ? 1.0 : Double.parseDouble(floorPrice) + 0.01;
            int id = ++bids;
            listener.onSuccessed(new BidResponsed(String.format(Locale.US, "%.2f", price),
                    "token-" + unitId, "bid-" + id, "USD"));
        });
    }
}
