// Stand-in for the ad service's AdMob mediation adapter, which is not served here: the app only
// names this class as the key of its network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
