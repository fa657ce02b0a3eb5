/*
 * Stand-in for the StartApp ad SDK (stubs/): there is no ad network to sign in to, so init does
 * nothing.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String developerId, String appId, boolean returnAds) {
    }
}
