/*
 * Ties a banner ad listener to the pharmacy finder fragment, which is held in a final field set at
 * construction.
 */
package app.obvavik;

import com.google.android.gms.ads.AdListener;

/**
 * The finder's banner listener; it keeps the default handling of every ad event.
 */
public class NearbyAdListener extends AdListener {
    public final NearbyFragment fragment;

    public NearbyAdListener(NearbyFragment fragment) {
        this.fragment = fragment;
    }
}
