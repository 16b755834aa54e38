/*
 * Ties a banner ad listener to the main activity, which is held in a final field set once by the
 * constructor.
 */
package app.obvavik;

import com.google.android.gms.ads.AdListener;

import com.fenvonix.genie.geniechokchok.MainActivity;

/**
 * The main screen's banner listener; it keeps the default handling of every ad event.
 */
public class BannerAdListener extends AdListener {
    public final MainActivity activity;

    public BannerAdListener(MainActivity activity) {
        this.activity = activity;
    }
}
