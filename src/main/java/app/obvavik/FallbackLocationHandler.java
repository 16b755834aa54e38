/*
 * Location callback that search uses when no position is known: it stores the fix in the
 * controller, updates the shop view for it, then loads weather for the new coordinates through the
 * controller's weather callback; a null fix is only logged.
 */
package app.obvavik;

import android.location.Location;
import android.util.Log;

public class FallbackLocationHandler extends LocationController.LocationCallback {
    public final LocationController owner;
    public FallbackLocationHandler(LocationController owner) {
        this.owner = owner;
    }

    @Override
    public void onLocation(Location loc) {
        if (loc == null) {
            Log.d("location null", "");
            return;
        }
        owner.longitude = loc.getLongitude();
        owner.latitude = loc.getLatitude();
        owner.activity.showShopIfInArea(owner.latitude, owner.longitude);
        WeatherFetcher fetcher = new WeatherFetcher(owner.activity.getApplicationContext(), owner.callback);
        fetcher.loadWeather(owner.latitude, owner.longitude);
    }
}
