/*
 * Stand-in for AdMob's adapter class, used only as the key of the network extras of a request.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
