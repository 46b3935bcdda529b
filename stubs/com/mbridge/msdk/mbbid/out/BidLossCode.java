// Stand-in for Mintegral's bid loss reasons (com.mbridge.msdk.mbbid.out); the ad network SDK is not
// served.
package com.mbridge.msdk.mbbid.out;

public final class BidLossCode {
    private static final BidLossCode NOT_HIGHEST = new BidLossCode();
    private static final BidLossCode TIME_OUT = new BidLossCode();

    private BidLossCode() {
    }

    public static BidLossCode bidPriceNotHighest() {
        return NOT_HIGHEST;
    }

    public static BidLossCode bidTimeOut() {
        return TIME_OUT;
    }
}
