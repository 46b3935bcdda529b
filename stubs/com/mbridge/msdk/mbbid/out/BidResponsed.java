// Stand-in for Mintegral's bid (com.mbridge.msdk.mbbid.out.BidResponsed); the ad network SDK is not
// served; the win and loss notices go nowhere.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

public class BidResponsed {
    private final String price;
    private final String bidToken;
    private final String bidId;
    private final String cur;

    public BidResponsed(String price, String bidToken, String bidId, String cur) {
        this.price = price;
        this.bidToken = bidToken;
        this.bidId = bidId;
        this.cur = cur;
    }

    public String getPrice() {
        return price;
    }

    public String getBidToken() {
        return bidToken;
    }

    public String getBidId() {
        return bidId;
    }

    public String getCur() {
        return cur;
    }

    public void sendLossNotice(Context context, BidLossCode code) {
    }

    public void sendWinNotice(Context context) {
    }
}
