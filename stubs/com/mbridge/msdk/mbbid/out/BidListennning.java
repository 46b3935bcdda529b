// Stand-in for Mintegral's bid listener (com.mbridge.msdk.mbbid.out, spelled as in the SDK); the ad
// network SDK is not served.
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onSuccessed(BidResponsed bid);

    void onFailed(String message);
}
