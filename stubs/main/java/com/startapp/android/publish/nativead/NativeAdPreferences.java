/*
 * Stand-in for the StartApp ad SDK (stubs/): what a native ad request asks for. With no ad
 * network the answers never depend on it.
 */
package com.startapp.android.publish.nativead;

public class NativeAdPreferences {
    public enum NativeAdBitmapSize {
        SIZE150X150
    }

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        return this;
    }

    public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
        return this;
    }

    public NativeAdPreferences setImageSize(NativeAdBitmapSize imageSize) {
        return this;
    }
}
