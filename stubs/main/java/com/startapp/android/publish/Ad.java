/*
 * Stand-in for the StartApp ad SDK (stubs/): there is no ad network here, so no ad is ever
 * received.
 */
package com.startapp.android.publish;

public class Ad {
}
