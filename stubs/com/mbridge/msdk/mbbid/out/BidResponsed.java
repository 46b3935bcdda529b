// Stand-in for Mintegral's bid (com.mbridge.msdk.mbbid.out.BidResponsed); the ad network SDK is not
// served. It remembers the win or loss notice it was sent.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

public class BidResponsed {
    private final String price;
    private final String bidToken;
    private final String bidId;
    private final String cur;
    private String notice;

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

    /** "win", "loss:" and the loss code, or null before a notice. */
    public String getNotice() {
        return notice;
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        notice = "loss:" + code.getCode();
    }

    public void sendWinNotice(Context context) {
        notice = "win";
    }
}
