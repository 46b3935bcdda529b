// Stand-in for Mintegral's native frame (com.mbridge.msdk.out.Frame); the ad network SDK is not
// served.
package com.mbridge.msdk.out;

public class Frame {
}
