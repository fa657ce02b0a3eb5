/*
 * Starts the StartApp SDK and requests up to 10 native ads with 150x150 images downloaded
 * automatically. Loading is asynchronous, so getAds returns an empty list until onReceiveAd runs,
 * and the caller gets the live list that later fills in. Each received ad gets an impression and
 * is wrapped in an Appka row that carries the ad, which the list adapter then treats as an ad row.
 * A failed load is only logged.
 */
package com.evvario.process.task.manager;

import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.ArrayList;

public class NativeAds {
    private StartAppNativeAd startAppNativeAd;
    private NativeAdPreferences nativePrefs;
    private AdEventListener adListener;
    private ArrayList<Appka> apps;

    public NativeAds(final Context context) {
        StartAppSDK.init(context, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
        apps = new ArrayList<>();
        startAppNativeAd = new StartAppNativeAd(context);
        nativePrefs = new NativeAdPreferences()
                .setAdsNumber(10)
                .setAutoBitmapDownload(true)
                .setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE150X150);
        adListener = new AdEventListener() {

            @Override
            public void onReceiveAd(Ad arg0) {
                // Every callback appends to apps and the list is never cleared here, so a second
                // receipt adds to the rows already there.
                for (final NativeAdDetails ad : startAppNativeAd.getNativeAds()) {
                    ad.sendImpression(context);
                    apps.add(new Appka("NativeAd", "", 0.0, null, false, 0, 0, 0, false, ad, null));
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad arg0) {
                Log.e("MyApplication", "Error while loading Ad");
            }
        };
        startAppNativeAd.loadAd(nativePrefs, adListener);
    }

    public ArrayList<Appka> getAds() {
        return apps;
    }
}
