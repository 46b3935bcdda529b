// Stand-in for myTarget's image of a native ad (com.my.target.common.models.ImageData); the ad
// network SDK is not served.
package com.my.target.common.models;

import android.graphics.Bitmap;

public class ImageData {
    private final String url;
    private final int width;
    private final int height;

    public ImageData(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public Bitmap getBitmap() {
        return null;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
