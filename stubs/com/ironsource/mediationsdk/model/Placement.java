// Stand-in for IronSource's reward placement (com.ironsource.mediationsdk.model.Placement); the ad
// network SDK is not served.
package com.ironsource.mediationsdk.model;

public class Placement {
}
