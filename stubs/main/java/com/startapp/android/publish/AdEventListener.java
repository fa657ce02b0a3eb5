/*
 * Stand-in for the StartApp ad SDK (stubs/): how an ad request answers.
 */
package com.startapp.android.publish;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
