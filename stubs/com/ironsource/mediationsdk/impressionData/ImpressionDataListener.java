// Stand-in for IronSource's impression listener (com.ironsource.mediationsdk.impressionData); the ad
// network SDK is not served.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData data);
}
