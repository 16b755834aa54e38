/*
 * Finds the device position and loads weather for it. search first runs checkLocationReady, which
 * checks permission, location providers and network and can send the user to a settings screen; it
 * then either loads weather at once for the stored coordinates or asks requestLocation for a fix
 * handled by a LocationCallback. Both platform LocationListeners forward the first fix to that
 * callback and unregister. A 30-second Timer, sharing state and timeoutTimer with
 * stopLocationUpdates, ends a still-pending request with a null weather result.
 */
package app.obvavik;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fenvonix.genie.geniechokchok.MainActivity;
import com.fenvonix.genie.geniechokchok.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives location and weather loading. state is 0 when idle and 2 while a request is pending;
 * stopLocationUpdates (beyond cancelling the timer) and the timeout act only when it is non-zero.
 */
public class LocationController {
    /**
     * Refreshed by isLocationProviderEnabled during checkLocationReady; requestLocation registers
     * a listener only for a provider flagged true.
     */
    public boolean gpsEnabled = false;
    public boolean networkEnabled = false;
    /**
     * Receiver of the next fix, replaced on each requestLocation call and read by both
     * LocationListeners.
     */
    public LocationCallback listener = null;
    /**
     * Fetched lazily in checkLocationReady, so requestLocation returns early until that check has
     * obtained the service.
     */
    public LocationManager locationManager = null;
    public int state = 0;
    /**
     * A new Timer is made per startTimeout, since a cancelled Timer cannot schedule again.
     */
    public Timer timeoutTimer;

    public MainActivity activity;
    public MainActivity.WeatherCallback callback;
    /**
     * Starting coordinates, overwritten by each fix the handlers receive; while longitude is
     * non-zero, search skips the location request and loads weather for the stored pair.
     */
    public double latitude = 37.4681573;
    public double longitude = 126.942148;

    public LocationController(MainActivity activity, MainActivity.WeatherCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Only cancels the timer when already idle, so repeated calls are harmless.
     */
    public void stopLocationUpdates() {
        if (timeoutTimer != null)
            timeoutTimer.cancel();
        if (state != 0) {
            state = 0;
            ProgressHelper.dismissDialog();
            if (locationManager == null) {
                return;
            }
            locationManager.removeUpdates(networkListener);
            locationManager.removeUpdates(gpsListener);
        }
    }

    public void search() {
        // -1 means a toast or settings screen was already shown; nothing is started and state is
        // left as it was.
        if (checkLocationReady() == -1) {
            return;
        }
        // with a known position load right away, otherwise wait for a location fix first
        if(longitude != 0)
        {
            // The timer is armed before loading. A fetch that never answers then still ends in
            // callback.onWeatherResult(null, 0) after 30 seconds, unless state drops to 0 first.
            startTimeout();
            state = 2;
            ProgressHelper.showDialog(activity, activity.getString(R.string.information_loading));
            WeatherFetcher fetch = new WeatherFetcher(activity.getApplicationContext(), callback);
            fetch.loadWeather(latitude, longitude);
        } else {
            // The timer is armed here too, so a fix that never arrives still ends in the null
            // weather result after 30 seconds.
            requestLocation(new FallbackLocationHandler(this), true);
        }
    }

    public final void requestLocation(LocationCallback cb, boolean setTimer) {
        // Returns before touching state or the dialog, so an early return leaves no timeout and no
        // spinner.
        if (cb == null || locationManager == null) {
            return;
        }
        this.listener = cb;
        // Without the timer, nothing in this class resets state or dismisses the dialog if no fix
        // arrives.
        if (setTimer) {
            startTimeout();
        }
        state = 2;
        ProgressHelper.showDialog(activity, activity.getString(R.string.information_loading));
        if (gpsEnabled) {
            try {
                // Updates come at most every 10000 ms and after 100 m of movement; a
                // SecurityException is only logged, leaving the other provider to supply a fix.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000L, 100.0F, gpsListener);
            } catch (SecurityException ex) {
                Log.d("requestLocationUpdates1", ex.getMessage());
            }
        }
        if (networkEnabled) {
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000L, 100.0F, networkListener);
            } catch (SecurityException ex) {
                Log.d("requestLocationUpdates2", ex.getMessage());
            }
        }
    }

    /**
     * Whichever listener fires first forwards its fix and then unregisters both, so one request
     * delivers one fix; state stays 2 until the timeout or stopLocationUpdates.
     */
    public LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                listener.onLocation(location);
            }
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(gpsListener);
            }
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onProviderDisabled(String provider) {}
    };

    /**
     * Mirror of networkListener for the GPS provider.
     */
    public LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                listener.onLocation(location);
            }
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(networkListener);
            }
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onProviderDisabled(String provider) {}
    };

    /**
     * Receiver for a single fix; the fix may be null, and both handlers check for that.
     */
    public abstract static class LocationCallback {
        public abstract void onLocation(Location loc);
    }

    public boolean isLocationProviderEnabled() {
        if (locationManager == null) {
            return false;
        }
        // Both flags are stored as a side effect, so this must run before requestLocation for any
        // listener to be registered.
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gpsEnabled || networkEnabled;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        }
        return activeNetwork.isConnected();
    }

    /**
     * Returns 0 when permission, location service, an enabled provider and a connected network are
     * all present, otherwise -1 after telling the user; checks run in that order and the first
     * failure stops the rest.
     */
    public final int checkLocationReady() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, activity.getString(R.string.location_should_be_available),Toast.LENGTH_LONG).show();
            return -1;
        }
        boolean locationAvailable = true;
        if (locationManager == null) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                locationAvailable = false;
            }
        }
        if (locationAvailable == false) {
            return -1;
        }
        if (isLocationProviderEnabled() == false) {
            Toast.makeText(activity, activity.getString(R.string.open_gps),Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The settings screen is opened with request code 222 and its result goes to the
            // activity; search has to be called again to continue.
            activity.startActivityForResult(intent, 222);
            return -1;
        }
        if (isNetworkConnected() == false) {
            Toast.makeText(activity, activity.getString(R.string.open_network),Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            activity.startActivityForResult(intent, 333);
            return -1;
        }
        return 0;
    }

    public final void startTimeout() {
        // An earlier timer is cancelled first so only the latest request can time out.
        Timer existing = timeoutTimer;
        if (existing != null) {
            existing.cancel();
        }
        timeoutTimer = new Timer();
        // gives up after 30 seconds and reports an empty result
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skips a request that stopLocationUpdates or an earlier timeout already ended.
                if (state == 0) {
                    return;
                }
                state = 0;
                ProgressHelper.dismissDialog();
                if (locationManager != null) {
                    locationManager.removeUpdates(networkListener);
                    locationManager.removeUpdates(gpsListener);
                }
                callback.onWeatherResult(null, 0);
            }
        }, 30000L);
    }
}
