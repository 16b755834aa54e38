// Stand-in for the ad service's banner, which is not served here: a plain empty view that layouts
// inflate; it loads nothing and never calls its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Drops the listener, whereas the real banner keeps it and returns it from getAdListener.
     */
    public void setAdListener(AdListener listener) {
    }
}
