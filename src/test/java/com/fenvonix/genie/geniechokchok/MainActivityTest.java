/*
 * Robolectric tests of the main screen, launched through phone.Phone with flags that choose
 * sensors, locale, screen size and a missing permission, location or network. They cover the
 * indoor sensor mode (0), the local weather mode (1), the background weather requests and their
 * callback, the service-area box that shows the shop and the finder, the settings round trips and
 * the terms dialog. Several tests read shared statics such as ProgressHelper.dialog and the
 * Services.DOWN system property, which a test clears when it needs the services back.
 */
package com.fenvonix.genie.geniechokchok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.obvavik.GpsLocationHandler;
import app.obvavik.MapMarker;
import app.obvavik.ProgressHelper;
import app.obvavik.WeatherFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;
import phone.Services;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Phone phone;

    private String text(int id) {
        return ((TextView) phone.activity.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return phone.activity.findViewById(id).getVisibility();
    }

    /**
     * Robolectric's shadow reports the resource id the image's drawable was created from, so
     * images are compared as R.drawable ids.
     */
    private int image() {
        return shadowOf(((ImageView) phone.activity.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startsWithoutSensorsOnLocalWeather() {
        phone = Phone.launch();
        // Without the --sensors flag, the activity shows a toast saying sensors are missing and
        // falls back to mode 1, where retry and mask_info show.
        assertTrue(ShadowToast.showedToast(phone.activity.getString(R.string.sensor_not_avilable)));
        assertEquals(1, phone.activity.getMode());
        assertEquals(View.VISIBLE, shown(R.id.retry));
        assertEquals(View.VISIBLE, shown(R.id.mask_info));
    }

    @Test
    public void startsWithSensorsOnSensorMode() {
        phone = Phone.launch("--sensors");
        // With sensors it starts in mode 0, with the indoor title, retry hidden and the shop
        // button shown.
        assertEquals(0, phone.activity.getMode());
        assertEquals("실내 온습도", text(R.id.mainTitle));
        assertEquals(phone.activity.getString(R.string.go_local_weather), text(R.id.subtitle));
        assertEquals(View.GONE, shown(R.id.retry));
        assertEquals(View.VISIBLE, shown(R.id.shop));
    }

    @Test
    public void sensorReadingsShowWithTheirFeelAndImage() {
        phone = Phone.launch("--sensors");
        // A reading of 24.5 and 41.5 shows as 24 and 41, cut rather than rounded, in both the
        // large and the small info views.
        phone.step("sense:24.5,41.5");
        assertEquals("24℃", text(R.id.temperature));
        assertEquals("24℃", text(R.id.tmp_tmp));
        assertEquals("41%", text(R.id.humidity));
        assertEquals("41%", text(R.id.tmp_humi));
        assertEquals("쾌적해요", text(R.id.feelsHumidity));
        assertEquals(R.drawable.comport_n, image());
        assertEquals(View.GONE, shown(R.id.little_humid));

        // 43 lies in the little_humid band, which shows its marker; 30 then drops to dry, which
        // hides that marker again.
        phone.step("sense:24,43");
        assertEquals("조금 습해요", text(R.id.feelsHumidity));
        assertEquals(View.VISIBLE, shown(R.id.little_humid));
        assertEquals(View.GONE, shown(R.id.humid));

        phone.step("sense:24,30");
        assertEquals("건조해요", text(R.id.feelsHumidity));
        assertEquals(R.drawable.dry_n, image());
        assertEquals(View.GONE, shown(R.id.little_humid));
    }

    @Test
    public void toolbarSwitchesToLocalWeatherAndBack() {
        phone = Phone.launch("--sensors");
        // Each tap flips the mode; coming back to 0 must register the humidity listener with the
        // sensor manager again.
        phone.step("tap:toolbar");
        assertEquals(1, phone.activity.getMode());
        assertEquals(View.VISIBLE, shown(R.id.retry));
        assertEquals(phone.activity.getString(R.string.go_sensor_mode), text(R.id.subtitle));
        assertEquals("Gwanak-gu", text(R.id.mainTitle));

        phone.step("tap:toolbar");
        assertEquals(0, phone.activity.getMode());
        assertEquals(View.GONE, shown(R.id.retry));
        assertEquals("실내 온습도", text(R.id.mainTitle));
        SensorManager sensors = phone.activity.getSystemService(SensorManager.class);
        assertTrue(shadowOf(sensors).hasListener(phone.activity.sensorHelper.humidityListener));
    }

    @Test
    public void localWeatherAbroadTakesOneRequest() {
        phone = Phone.launch();
        // find("retry", 1) returns the first retry view, so the click runs directly; runAll
        // returns how many background tasks ran, which is one weather request under a non-Korean
        // locale.
        phone.find("retry", 1).performClick();
        assertEquals(1, phone.background.runAll());
        phone.settle();
        assertEquals("Gwanak-gu", text(R.id.mainTitle));
        assertEquals("온도 : 18℃", text(R.id.temperature));
        assertEquals("습도 : 45%", text(R.id.humidity));
        assertEquals("clear sky", text(R.id.feelsHumidity));
        // 45 percent is above 44, so the humid marker shows; the finished request also dismisses
        // the progress dialog, leaving ProgressHelper.dialog null.
        assertEquals(View.VISIBLE, shown(R.id.humid));
        assertNull(ProgressHelper.dialog);
    }

    @Test
    public void localWeatherInKoreaTakesRegionAndWeather() {
        phone = Phone.launch("--locale=ko-KR");
        phone.find("retry", 1).performClick();
        // A Korean locale sends two requests: one for the region name shown as the title and one
        // for the Korean weather text.
        assertEquals(2, phone.background.runAll());
        phone.settle();
        assertEquals("서울특별시 관악구 청룡동", text(R.id.mainTitle));
        assertEquals("온도 : 18℃", text(R.id.temperature));
        assertEquals("맑음", text(R.id.feelsHumidity));
        assertNull(ProgressHelper.dialog);
    }

    @Test
    public void unreachableServiceClearsTheWeather() {
        phone = Phone.launch();
        // Services.DOWN stays set until it is cleared below, so the retry fails with a failure
        // toast and empty weather fields.
        System.setProperty(Services.DOWN, "1");
        phone.step("tap:retry");
        assertEquals(phone.activity.getString(R.string.data_getting_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.temperature));
        assertEquals("", text(R.id.feelsHumidity));

        System.clearProperty(Services.DOWN);
        String notJson = "http://apis.data.go.kr/B551182/pharmacyInfoService/getParmacyBasisList";
        // Each task's doInBackground is called directly on a URL whose answer is not the JSON it
        // expects, and each returns null rather than throwing.
        WeatherFetcher fetcher = new WeatherFetcher(phone.activity, phone.activity.new WeatherCallback());
        assertNull(new WeatherFetcher.RegionNameTask(fetcher).doInBackground(new String[]{notJson}));
        assertNull(new WeatherFetcher.KoreaWeatherTask(fetcher).doInBackground(new String[]{notJson}));
        assertNull(new WeatherFetcher.WeatherTask(fetcher).doInBackground(new String[]{notJson}));
    }

    @Test
    public void noAnswerTimesOutAfterThirtySeconds() throws InterruptedException {
        phone = Phone.launch();
        phone.find("retry", 1).performClick();
        // The test sleeps real time on each side of the limit: at 29 seconds the request is still
        // pending with state 2, and by 31 it has timed out, shown the failure toast and reset
        // state to 0.
        Thread.sleep(29000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, phone.activity.locationController.state);
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(phone.activity.getString(R.string.data_getting_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.humidity));
        assertEquals(0, phone.activity.locationController.state);
    }

    @Test
    public void withheldPermissionAsksForIt() {
        // Launching with location permission withheld shows a toast asking for it.
        phone = Phone.launch("--deny-location");
        assertEquals(phone.activity.getString(R.string.location_should_be_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationOffOpensItsSettingsAndClosesIfStillOff() {
        phone = Phone.launch("--gps-off");
        assertEquals(phone.activity.getString(R.string.open_gps), ShadowToast.getTextOfLatestToast());
        // The location settings screen is started for result with request code 222; returning
        // while location is still off finishes the activity.
        ShadowActivity.IntentForResult settings = shadowOf(phone.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(222, settings.requestCode);
        phone.step("return:222");
        assertTrue(phone.activity.isFinishing());
    }

    @Test
    public void networkOffOpensItsSettingsAndStaysIfTurnedOn() {
        phone = Phone.launch("--network-off");
        assertEquals(phone.activity.getString(R.string.open_network), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult settings = shadowOf(phone.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
        assertEquals(333, settings.requestCode);
        // The network is switched on before returning with code 333, so the activity stays open.
        shadowOf(phone.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        phone.step("return:333");
        assertFalse(phone.activity.isFinishing());
    }

    @Test
    public void shopShowsOnAFixInsideTheServiceArea() {
        phone = Phone.launch();
        assertEquals(View.GONE, shown(R.id.shop));
        // A location request is started by hand and then a fix inside the service area is
        // delivered; the fix is stored and the shop button shows.
        phone.activity.locationController.requestLocation(new GpsLocationHandler(phone.activity.locationController), false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.1796);
        fix.setLongitude(129.0756);
        shadowOf(phone.activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        phone.settle();
        assertEquals(View.VISIBLE, shown(R.id.shop));
        assertEquals(35.1796, phone.activity.locationController.latitude, 1e-9);
    }

    @Test
    public void maskInfoOutsideTheServiceAreaHidesTheShop() {
        phone = Phone.launch("--sensors");
        // A position outside the box makes mask_info show an apology toast, hide the shop and add
        // no fragment.
        phone.activity.locationController.latitude = 51.5072;
        phone.activity.locationController.longitude = -0.1276;
        phone.step("tap:mask_info");
        assertEquals(View.GONE, shown(R.id.shop));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry"));
        assertTrue(phone.activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void termsOpenTheGuideDialog() {
        phone = Phone.launch("--sensors");
        phone.step("tap:terms");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(phone.activity.getString(R.string.terms_contents),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("닫기", ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // button1 is the id of the dialog's positive button, so this step taps the close button.
        phone.step("tap:button1");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void smallScreenShowsTheSmallInfo() {
        // The --small flag switches to the compact tmp_info view and hides the large temperature
        // and humidity texts.
        phone = Phone.launch("--sensors", "--small");
        assertEquals(View.VISIBLE, shown(R.id.tmp_info));
        assertEquals(View.GONE, shown(R.id.temperature));
        assertEquals(View.GONE, shown(R.id.humidity));
    }

    @Test
    public void isInServiceAreaHoldsItsEdges() {
        phone = Phone.launch("--sensors");
        MainActivity activity = phone.activity;
        // The box is inclusive: latitude 33.11 to 38.61 and longitude 124.6 to 131.87; a point
        // 0.01 past any edge falls outside.
        assertTrue(activity.isInServiceArea(33.11, 124.6));
        assertTrue(activity.isInServiceArea(38.61, 131.87));
        assertFalse(activity.isInServiceArea(33.10, 127));
        assertFalse(activity.isInServiceArea(38.62, 127));
        assertFalse(activity.isInServiceArea(37, 124.59));
        assertFalse(activity.isInServiceArea(37, 131.88));
    }

    @Test
    public void computeHumidityStateShowsEachLevelsImage() {
        phone = Phone.launch("--sensors");
        // Each row holds a humidity, the expected image, the little_humid visibility and the humid
        // visibility. The humid bands keep the comport image, 50 shows both markers, and the final
        // 40 checks that both are hidden again after being shown.
        int[][] cases = {
                {40, R.drawable.comport_n, View.GONE, View.GONE},
                {37, R.drawable.littledry_n, View.GONE, View.GONE},
                {30, R.drawable.dry_n, View.GONE, View.GONE},
                {43, R.drawable.comport_n, View.VISIBLE, View.GONE},
                {50, R.drawable.comport_n, View.VISIBLE, View.VISIBLE},
                {40, R.drawable.comport_n, View.GONE, View.GONE}};
        for (int[] c : cases) {
            phone.activity.computeHumidityState(24, c[0]);
            assertEquals(c[1], image());
            assertEquals(c[2], shown(R.id.little_humid));
            assertEquals(c[3], shown(R.id.humid));
        }
    }

    @Test
    public void weatherCallbackCountsPendingResults() {
        phone = Phone.launch("--sensors");
        MainActivity.WeatherCallback callback = phone.activity.new WeatherCallback();
        MapMarker marker = new MapMarker();
        marker.name = "청룡동";
        marker.temperature = 21;
        marker.humidity = 55;
        marker.description = "흐림";
        // state counts the pending results: with 2 set, update 1 only sets the title and leaves
        // the dialog up, and update 2 fills in the weather and dismisses the dialog.
        phone.activity.locationController.state = 2;
        ProgressHelper.showDialog(phone.activity, "");
        callback.onWeatherResult(marker, 1);
        assertEquals("청룡동", text(R.id.mainTitle));
        assertEquals("", text(R.id.temperature));
        assertTrue(ProgressHelper.dialog.isShowing());
        callback.onWeatherResult(marker, 2);
        assertEquals("온도 : 21℃", text(R.id.temperature));
        assertEquals("흐림", text(R.id.feelsHumidity));
        assertNull(ProgressHelper.dialog);

        marker.name = "Busan";
        // Update 3 sets the title from the marker's name, and state reads 0 afterwards.
        callback.onWeatherResult(marker, 3);
        assertEquals("Busan", text(R.id.mainTitle));
        assertEquals(0, phone.activity.locationController.state);

        marker.temperature = 5;
        phone.activity.locationController.state = 2;
        // An unknown update kind changes no view, so the temperature stays 21 even though the
        // marker says 5, yet state still drops to 0.
        callback.onWeatherResult(marker, 7);
        assertEquals(0, phone.activity.locationController.state);
        assertEquals("온도 : 21℃", text(R.id.temperature));

        // A null marker with 0 is the failure path: once the main looper settles, the failure
        // toast shows and the weather fields are cleared.
        callback.onWeatherResult(null, 0);
        phone.settle();
        assertEquals(phone.activity.getString(R.string.data_getting_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.temperature));
    }
}
