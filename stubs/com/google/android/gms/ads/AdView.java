package com.google.android.gms.ads;

/**
 * Stand-in for the ad banner of Google Mobile Ads, which no registry here serves. MainActivity
 * only declares a field of this type, so the type is all there is.
 */
public class AdView {
}
