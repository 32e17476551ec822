/*
 * Stand-in for AdMob's ad listener: callbacks that the app may override.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
