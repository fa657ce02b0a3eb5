/*
 * Stand-in for the StartApp ad SDK (stubs/): one received native ad.
 */
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.graphics.Bitmap;

public interface NativeAdDetails {
    String getTitle();

    String getDescription();

    Bitmap getImageBitmap();

    void sendImpression(Context context);

    void sendClick(Context context);
}
