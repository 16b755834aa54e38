/*
 * Reruns the location and weather search on click; stopping first cancels the pending timer,
 * resets state and removes listeners, so search starts from idle.
 */
package app.obvavik;

import android.view.View;

import com.fenvonix.genie.geniechokchok.MainActivity;

public  class RefreshClickListener implements View.OnClickListener {
    public RefreshClickListener(MainActivity activity){
        this.activity = activity;
    }
    public final MainActivity activity;
    @Override
    public void onClick(View v) {
        activity.locationController.stopLocationUpdates();
        activity.locationController.search();
    }
}
