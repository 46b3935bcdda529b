// Stand-in for IronSource's ad info (com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo); the ad
// network SDK is not served.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String instanceId;

    public AdInfo(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceId() {
        return instanceId;
    }
}
