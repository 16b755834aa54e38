/*
 * Location callback that first dismisses the progress dialog, even for a null fix, then for a real
 * fix stores the coordinates in the controller and updates the shop view; unlike the fallback
 * handler it loads no weather.
 */
package app.obvavik;

import android.location.Location;
import android.util.Log;

public class GpsLocationHandler extends LocationController.LocationCallback {
    public final LocationController owner;
    public GpsLocationHandler(LocationController owner) {
        this.owner = owner;
    }
    @Override
    public void onLocation(Location loc) {
        ProgressHelper.dismissDialog();
        if (loc == null) {
            Log.d("location null", "");
            return;
        }
        owner.longitude = loc.getLongitude();
        owner.latitude = loc.getLatitude();
        owner.activity.showShopIfInArea(owner.latitude, owner.longitude);
    }
}
