// Stand-in for Mintegral's banner size (com.mbridge.msdk.out.BannerSize); the ad network SDK is not
// served.
package com.mbridge.msdk.out;

public class BannerSize {
    private final int width;
    private final int height;

    public BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
