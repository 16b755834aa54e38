// Stand-in for the ad service's listener, which is not served here: no ad event ever arrives.
package com.google.android.gms.ads;

/**
 * Declares none of the real class's callbacks, such as onAdLoaded.
 */
public abstract class AdListener {
}
