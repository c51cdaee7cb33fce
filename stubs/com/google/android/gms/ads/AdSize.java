// Stand-in for Google Mobile Ads (an ad service no registry serves): banner sizes; SMART_BANNER
// spans the full width (-1) with a height chosen for the screen (-2).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int mWidth, mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
