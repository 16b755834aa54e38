/*
 * Shows indoor humidity and temperature from device sensors or, in local mode, location-based
 * weather results, and turns humidity into a comfort level shown as text and an image. onCreate
 * binds the views and builds a SensorController and a LocationController, and the mode field
 * decides whether onResume and toggleMode register sensor listeners or start a location search.
 * updateHumidity and updateTemperature write sensor readings, while WeatherCallback receives
 * weather results, counts them down in the controller's state field and dismisses the progress
 * dialog. Failures go through the main-thread handler, which shows a toast and clears the
 * readings. While any fragment is open, onResume leaves the display alone and onCloseFragment
 * restarts the sensors.
 */
package com.fenvonix.genie.geniechokchok;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.obvavik.BannerAdListener;
import app.obvavik.HumidityClassifier;
import app.obvavik.LocationController;
import app.obvavik.GpsLocationHandler;
import app.obvavik.NearbyFragment;
import app.obvavik.ProgressHelper;
import app.obvavik.RefreshClickListener;
import app.obvavik.SearchClickListener;
import app.obvavik.SensorController;
import app.obvavik.TermsClickListener;
import app.obvavik.WeatherListener;
import app.obvavik.MapMarker;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

/**
 * Implements NearbyFragment's listener so that onCloseFragment can remove a NearbyFragment. Fields
 * are public, and helper listeners get this activity as their constructor argument.
 */
public class MainActivity extends AppCompatActivity implements NearbyFragment.OnListFragmentInteractionListener {
    public String logTag = "MainActivity";
    public SensorController sensorHelper;
    public LocationController locationController;
    public TextView humidityView, humidityTempView, temperatureView, temperatureTempView, feelsHumidityView;
    public ImageView imageView;
    public ImageButton retryButton;

    public Toolbar toolbar;
    public TextView titleView, subtitleView;
    public View shopView;

    public AdView adView;

    public int mode = 0; // 0 : sensors , 1 : Local
    /**
     * Bound to the main looper, so messages posted from any thread update views on the UI thread.
     * The switch reads arg1, and sendMessage always puts 0 there (the type goes into what), so
     * every message it sends takes the failure branch.
     */
    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.arg1) {
                case 0:
                    Toast.makeText(MainActivity.this, getString(R.string.data_getting_fail), Toast.LENGTH_LONG).show();
                    clearWeatherViews();
                    break;
            }
        }
    };

    /**
     * Flips mode and applies it at once. It is wired to the toolbar only when the device has
     * sensors, so without sensors the app stays in mode 1.
     */
    public static void toggleMode(MainActivity ma) {
        if (ma.getMode() == 0)
        {
            ma.mode = 1;
            ma.showLocalMode();
        }
        else
        {
            ma.mode = 0;
            ma.showSensorMode();
        }
    }
    public final int getMode() {
        return mode;
    }
    /**
     * The sensor helper is stopped first so this mode shows only location results, and the retry
     * button appears only here. The subtitle offers the way back only when sensors exist, since
     * only then can the toolbar toggle.
     */
    public final void showLocalMode() {
        Toast.makeText(this, getString(R.string.local_mode_message), Toast.LENGTH_LONG).show();
        sensorHelper.stop();
        retryButton.setVisibility(View.VISIBLE);
        if (sensorHelper.hasSensors()) {
            subtitleView.setText(R.string.go_sensor_mode);
        }
        locationController.stopLocationUpdates();
        locationController.search();
    }
    /**
     * With no fragments, normal back handling applies. Otherwise only a top NearbyFragment reacts,
     * by asking its listener to close it; any other top fragment takes the press with no effect.
     */
    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        int count = fragments.size();
        if (count < 1) {
            super.onBackPressed();
            return;
        }

        Fragment f = fragments.get(count-1);
        if (f instanceof NearbyFragment)
        {
           NearbyFragment nearbyFragment = (NearbyFragment)f;
           nearbyFragment.listener.onCloseFragment(nearbyFragment);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Locked to portrait, so the height read below stays the long side of the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sensorHelper = new SensorController(this);
        locationController = new LocationController(this,new WeatherCallback());

        humidityView = findViewById(R.id.humidity);
        humidityTempView = findViewById(R.id.tmp_humi);

        temperatureView = findViewById(R.id.temperature);
        temperatureTempView = findViewById(R.id.tmp_tmp);

        feelsHumidityView = findViewById(R.id.feelsHumidity);

        imageView = findViewById(R.id.image);

        retryButton = findViewById(R.id.retry);
        retryButton.setOnClickListener(new RefreshClickListener(this));

        toolbar = findViewById(R.id.toolbar);

        titleView = findViewById(R.id.mainTitle);
        subtitleView = findViewById(R.id.subtitle);

        shopView = findViewById(R.id.shop);

        ImageButton maskButton = findViewById(R.id.mask_info);
        maskButton.setOnClickListener(new SearchClickListener(this));

        Display display = getWindowManager(). getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int height = metrics.heightPixels;
        // A screen under 810 px tall (for example 800) shows the compact tmp_info block and hides
        // the large readings. The update methods write both the large views and the tmp_ views, so
        // either layout shows current values.
        if (height < 810){
            View info = findViewById(R.id.tmp_info);
            info.setVisibility(View.VISIBLE);
            temperatureView.setVisibility(View.GONE);
            humidityView.setVisibility(View.GONE);
        }

        TextView term = findViewById(R.id.terms);

        term.setOnClickListener(new TermsClickListener(this));

        // The toolbar toggle and the initial position lookup happen only on devices with the
        // sensors.
        if (sensorHelper.hasSensors()) {
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.toggleMode(MainActivity.this);
                }
            });

            locationController.stopLocationUpdates();
            // Reuse the stored position if there is one, otherwise request a new one
            if (locationController.longitude != 0.0) {
                // A longitude of exactly 0.0 counts as no stored position. With one stored, the
                // shop view appears only inside the service area.
                showShopIfInArea(locationController.latitude, locationController.longitude);
            } else if (locationController.checkLocationReady() != -1) {
                // A result of -1 from checkLocationReady skips the request.
                locationController.requestLocation(new GpsLocationHandler(locationController), false);
            }
        }
        else {
            Toast.makeText(this, getString(R.string.sensor_not_avilable), Toast.LENGTH_LONG).show();
            // Mode 1 makes onResume start a local search instead of registering sensors.
            mode = 1;
        }
        // The ads SDK is initialised before the banner makes its first request.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        adView = findViewById(R.id.adView);

        Bundle extras = new Bundle();
        // The network extras cap ad content at the "G" rating, and the request is tagged for
        // child-directed treatment.
        extras.putString("max_ad_content_rating", "G");
        AdRequest.Builder builder = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras);
        builder.tagForChildDirectedTreatment(true);
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);
        adView.setAdListener(new BannerAdListener(this));
        // The runtime request exists only from API 23 on. Before that the permission is granted at
        // install, so the branch does nothing there.
        if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //Application Needs Permission

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        new String[]{ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_LOCATION);
            }
        }
    }
    /**
     * Request code passed with the location permission request to identify its result.
     */
    public static final int MY_PERMISSIONS_LOCATION = 111;

    @Override
    public void onDestroy() {
        super.onDestroy();
        sensorHelper.stop();
        // The timeout timer is cancelled only if the controller created one.
        if (locationController.timeoutTimer != null)
            locationController.timeoutTimer.cancel();

        Log.i(logTag, "onDestroy: All Sensors unregistered");
    }


    @Override
    public void onResume() {
        super.onResume();
        // While a fragment is open, nothing restarts here, so the sensors that onPause stopped
        // stay off until onCloseFragment.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments.size() > 0)
            return;

        if (mode == 0)
            showSensorMode();
        else
            showLocalMode();
    }

    /**
     * Registers both listeners at normal delay each time it runs, since onPause stops them, and
     * resets the title and subtitle that local mode changed.
     */
    public final void showSensorMode() {
        retryButton.setVisibility(View.GONE);
        titleView.setText(R.string.title);
        subtitleView.setText(R.string.go_local_weather);
        if (sensorHelper.hasSensors()) {
            sensorHelper.sensorManager.registerListener(sensorHelper.humidityListener, sensorHelper.humiditySensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorHelper.sensorManager.registerListener(sensorHelper.temperatureListener, sensorHelper.temperatureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
    public void updateHumidity(float humid, HumidityClassifier.HumidityLevel level) {
        // A null view means the layout is not bound yet, and the reading is dropped.
        if (humidityView == null) return;
        // The int cast truncates, so 55.9 shows as "55" followed by the unit.
        String humidString = ((int)humid) + getString(R.string.unit_humidity);
        humidityView.setText(humidString);
        humidityTempView.setText(humidString);

        switch (level) {
            case comport:
                feelsHumidityView.setText(R.string.feels_comport);
                break;
            case little_dry:
                feelsHumidityView.setText(R.string.feels_little_dry);
                break;
            case dry:
                feelsHumidityView.setText(R.string.feesl_dry);
                break;
            case little_humid:
                feelsHumidityView.setText(R.string.feels_little_humid);
                break;
            case humid:
                feelsHumidityView.setText(R.string.feels_humid);
                break;
            default:
                feelsHumidityView.setText("");
        }
        updateHumidityImage(imageView, level);
    }

    /**
     * Removes the fragment with a slide_down exit animation. The commit runs asynchronously after
     * this method returns.
     */
    @Override
    public void onCloseFragment(Fragment f) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0,R.animator.slide_down,0,0);
        transaction.remove(f);
        transaction.commit();
        // onResume leaves the sensor listeners off while a fragment is open, so they start again here.
        if (mode == 0)
            showSensorMode();
    }

    public final void updateHumidityImage(ImageView imageView,HumidityClassifier.HumidityLevel level) {
        // Both overlays are hidden first so a previous level's overlays don't stay visible. For
        // level none the image keeps its last resource.
        findViewById(R.id.little_humid).setVisibility(View.GONE);
        findViewById(R.id.humid).setVisibility(View.GONE);

        switch (level) {
            case comport:
                imageView.setImageResource(R.drawable.comport_n);
                break;
            case little_dry:
                imageView.setImageResource(R.drawable.littledry_n);
                break;
            case dry:
                imageView.setImageResource(R.drawable.dry_n);
                break;
            case little_humid:
                // Humid levels reuse the comfortable image and add one overlay (little_humid) or
                // both (humid).
                imageView.setImageResource(R.drawable.comport_n);
                findViewById(R.id.little_humid).setVisibility(View.VISIBLE);
                break;
            case humid:
                imageView.setImageResource(R.drawable.comport_n);
                findViewById(R.id.little_humid).setVisibility(View.VISIBLE);
                findViewById(R.id.humid).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Only the image is updated here, not feelsHumidityView.
     */
    public final void computeHumidityState(float temperature, float humidity) {
        HumidityClassifier.HumidityLevel level = HumidityClassifier.HumidityLevel.none;
        float temperatureFactor = 6.f, humidityFactor = 0.f;
        // With humidityFactor 0 the product is 0, so standard is 40 for any finite temperature.
        float standard = temperatureFactor * temperature * ((temperature - 24.f) * humidityFactor) + 40.f;

        // Bands around standard 40, inclusive: 38..42 is comfortable and 36..44 is a little dry or
        // humid. Beyond that it is dry or humid. For example, 43 gives little_humid and 35 gives
        // dry.
        if (humidity >= (standard - (standard * 0.05f)) && humidity <= (standard + (standard * 0.05f)))
            level = HumidityClassifier.HumidityLevel.comport;
        else if (humidity >= (standard - (standard * 0.1f)) && humidity <= (standard + (standard * 0.1f))) {
            if (humidity < standard)
                level = HumidityClassifier.HumidityLevel.little_dry;
            else
                level = HumidityClassifier.HumidityLevel.little_humid;
        }
        else {
            if (humidity < standard)
                level = HumidityClassifier.HumidityLevel.dry;
            else
                level = HumidityClassifier.HumidityLevel.humid;
        }

        updateHumidityImage(imageView,level);
    }

    public void updateTemperature(float temperature) {
        if (temperatureView == null) return;
        // The cast truncates toward zero, so 23.7 shows 23 and -0.5 shows 0.
        String tempString = ((int)temperature) + getString(R.string.unit_temperature);
        temperatureView.setText(tempString);
        temperatureTempView.setText(tempString);
    }


    public void updateWeather(int temperature, int humidity, String description) {
        // Writes labelled text, for example the temperature label, " : 21" and the unit, into both
        // the large and the compact view.
        String tempString = getString(R.string.temperature) + " : " + temperature + getString(R.string.unit_temperature);
        temperatureView.setText(tempString);
        temperatureTempView.setText(tempString);

        String humidString = getString(R.string.humidity) + " : " + humidity + getString(R.string.unit_humidity);
        humidityView.setText(humidString);
        humidityTempView.setText(humidString);

        // The feels-humidity view is reused here to show the weather description.
        feelsHumidityView.setText(description);
    }

    public void updateWeatherWithTitle(int temperature, int humidity, String title, String description) {
        updateWeather(temperature,humidity,description);
        titleView.setText(title);
    }

    public void showTitle(String title) {
        titleView.setText(title);
    }
    public final boolean isInServiceArea(double latitude,double longitude) {
        // The bounds are inclusive. For example, (37.0, 127.0) is inside and (40.0, 127.0) is
        // outside because the latitude exceeds 38.61.
        if (latitude < 33.11 || latitude > 38.61 || longitude < 124.6 || longitude > 131.87){
            return false;
        }
        return true;
    }
    public void showShopIfInArea(double latitude, double longitude) {
        if (isInServiceArea(latitude, longitude))
            shopView.setVisibility(View.VISIBLE);
    }
    public void sendMessage(int msgType) {
        // msgType lands in the message's what field, and arg1 is 0, which is the value
        // handleMessage switches on.
        handler.obtainMessage(msgType,0,0).sendToTarget();
    }

    @Override
    public void onActivityResult(int req, int rsp, Intent data) {
        super.onActivityResult(req, rsp, data);

        int messageId = 0;
        // If the location provider (222) or the network (333) is still off after returning from
        // the request, the activity closes with a hint. Otherwise nothing happens. Unknown request
        // codes return before the toast, so messageId is never 0 when it is used.
        switch (req) {
            case 222:
                if (!locationController.isLocationProviderEnabled()) {
                    messageId = R.string.open_gps;
                }
                else
                    return;
                break;
            case 333:
                if (!locationController.isNetworkConnected()) {
                    messageId = R.string.open_network;
                }
                else
                    return;
                break;
            default:
                return;
        }
        Toast.makeText(this, getString(messageId), Toast.LENGTH_LONG).show();
        finish();
    }
    @Override
    public  void onPause() {
        super.onPause();
        // Sensors stop whenever the activity leaves the foreground. onResume or onCloseFragment
        // register them again.
        sensorHelper.stop();
    }

    /**
     * Only the reading views are cleared. The title and humidity image keep their content.
     */
    public void clearWeatherViews() {
        temperatureView.setText("");
        temperatureTempView.setText("");
        humidityView.setText("");
        humidityTempView.setText("");
        feelsHumidityView.setText("");
    }


    /**
     * Update codes used here: 1 carries a place name only, 2 carries readings, and 3 carries both.
     * Codes 1 and 2 count down locationController.state, and any other code resets it.
     */
    public class WeatherCallback implements WeatherListener {
        @Override
        public void onWeatherResult(MapMarker mp, int update)
        {
            if (update == 2 || update == 1) {
                locationController.state--;
                // The dialog closes when the last pending result arrives. With state at 2, a code
                // 1 result and then a code 2 result bring it to 0.
                if (locationController.state == 0)
                    ProgressHelper.dismissDialog();
            }
            else {
                locationController.state = 0;
                ProgressHelper.dismissDialog();
            }
            if (mp != null) {
                switch (update) {
                    case 2:
                        updateWeather(mp.temperature,mp.humidity,mp.description);
                        break;
                    case 1:
                        showTitle(mp.name);
                        // A title-only result has no readings, so it returns before the humidity
                        // image is recomputed.
                        return;
                    case 3:
                        updateWeatherWithTitle(mp.temperature,mp.humidity,mp.name,mp.description);
                        break;
                    default:
                        // Unknown codes with a marker change nothing on screen.
                        return;
                }
                // The int readings widen to float to pick the humidity image.
                computeHumidityState(mp.temperature,mp.humidity);
            }
            else
                sendMessage(0);
        }
    }
}
