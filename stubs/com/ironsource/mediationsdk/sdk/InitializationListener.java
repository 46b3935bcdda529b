// Stand-in for IronSource's init listener (com.ironsource.mediationsdk.sdk); the ad network SDK is not
// served.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
