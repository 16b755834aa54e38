/*
 * Robolectric tests that drive the pharmacy finder through phone.Phone steps, such as taps,
 * spinner picks and typed keywords, and then read the resulting list, labels and started intents.
 * Each test launches with sensors, taps mask_info to add the fragment and reads it back through
 * the static NearbyFragment.instance. The expected names and counts come from the data behind the
 * phone package's services.
 */
package app.obvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.fenvonix.genie.geniechokchok.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;
import phone.Services;

@RunWith(RobolectricTestRunner.class)
public class NearbyFragmentTest {
    private Phone phone;
    private NearbyFragment finder;

    /**
     * Extra steps run in order after the finder is open, so a test can start from a chosen radius
     * or search state.
     */
    private void open(String... steps) {
        phone = Phone.launch("--sensors");
        phone.step("tap:mask_info");
        finder = NearbyFragment.instance;
        for (String step : steps) {
            phone.step(step);
        }
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Reads the adapter's list rather than the views, so rows that are not laid out are still
        // counted.
        for (RecentPlaceStore.SavedPlace store : finder.nearbyAdapter.stores) {
            names.add(store.name);
        }
        return names;
    }

    private String text(int id) {
        return ((TextView) finder.rootView.findViewById(id)).getText().toString();
    }

    private String row(int id) {
        return ((TextView) finder.listView.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithThePharmaciesWithinOneKilometre() {
        open();
        // Opening selects the second spinner entry, whose radius is kept as the string "1000".
        assertEquals("1000", finder.radius);
        assertEquals(1, finder.distanceSpinner.getSelectedItemPosition());
        assertEquals(Arrays.asList("난곡온누리약국", "신림중앙약국", "관악새봄약국", "미성약국"), names());
        assertEquals("난곡온누리약국", row(R.id.name));
        assertEquals("서울특별시 관악구 난곡로 210", row(R.id.add));
        assertEquals("02-855-1234", row(R.id.tel));
        assertEquals(View.GONE, finder.rootView.findViewById(R.id.nomask_noti).getVisibility());
    }

    @Test
    public void fiveKilometresTakeTheSecondPageToo() {
        open("pick:5");
        assertEquals("5000", finder.radius);
        // Sixty stores need more than one page of results; the adapter adds its one blank row,
        // giving 61.
        assertEquals(60, finder.nearbyAdapter.stores.size());
        assertEquals(61, finder.nearbyAdapter.getItemCount());
    }

    @Test
    public void noPharmacyNearShowsTheNotice() {
        phone = Phone.launch("--sensors");
        // The location is moved before mask_info is tapped, because the finder lists stores around
        // the stored position as soon as it opens.
        phone.activity.locationController.latitude = 36.0;
        phone.activity.locationController.longitude = 128.0;
        phone.step("tap:mask_info");
        finder = NearbyFragment.instance;
        assertTrue(finder.nearbyAdapter.stores.isEmpty());
        assertEquals(View.VISIBLE, finder.rootView.findViewById(R.id.nomask_noti).getVisibility());
    }

    @Test
    public void anotherResultMessageListsNothing() {
        String baseUrl = PharmacyFinder.baseUrl;
        // Emptying the service key makes the service answer with another result message; baseUrl
        // is static, so the finally block restores it even when opening throws.
        PharmacyFinder.baseUrl = baseUrl.replace("serviceKey=" + PharmacyFinder.serviceKey, "serviceKey=");
        try {
            open();
        } finally {
            PharmacyFinder.baseUrl = baseUrl;
        }
        assertTrue(finder.nearbyAdapter.stores.isEmpty());
        assertEquals(View.VISIBLE, finder.rootView.findViewById(R.id.nomask_noti).getVisibility());
    }

    @Test
    public void searchPanelOpensClosesAndClears() {
        // Both find and near_me open the search panel, which hides the list; back closes the panel
        // again and delete empties the keyword box.
        open("tap:find");
        assertEquals(View.VISIBLE, finder.searchLayout.getVisibility());
        assertEquals(View.GONE, finder.listView.getVisibility());
        phone.step("tap:back");
        assertEquals(View.GONE, finder.searchLayout.getVisibility());
        assertEquals(View.VISIBLE, finder.listView.getVisibility());
        phone.step("tap:near_me");
        assertEquals(View.VISIBLE, finder.searchLayout.getVisibility());
        finder.keywordInput.setText("합정");
        phone.step("tap:delete");
        assertEquals("", finder.keywordInput.getText().toString());
    }

    @Test
    public void keywordListsEveryPageOfAddresses() {
        open("tap:find", "type:합정동");
        assertEquals("합정동 검색결과", text(R.id.search_keyword));
        assertEquals(12, finder.searchAdapter.places.size());
        // Twelve addresses plus two blank rows make 14 items.
        assertEquals(14, finder.searchAdapter.getItemCount());
        assertEquals("서울 마포구 합정동 362", finder.searchAdapter.places.get(0).name);

        // An empty keyword shows a toast and clears the header and the results instead of
        // searching.
        phone.step("type:");
        assertEquals("지역명을 입력하세요", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.search_keyword));
        assertTrue(finder.searchAdapter.places.isEmpty());

        phone.step("type:합정동");
        // With the service marked down, the next search fails and the list is left with no rows at
        // all, blank rows included.
        System.setProperty(Services.DOWN, "1");
        phone.step("type:합정");
        assertEquals(0, finder.searchAdapter.getItemCount());
    }

    @Test
    public void resultListsPharmaciesAroundItAndDistanceFollowsIt() {
        // Tapping a result's place_name makes it the centre: its address replaces the near_me
        // label and the list shows again.
        open("tap:find", "type:합정동", "tap:place_name");
        assertEquals("서울 마포구 합정동 362", text(R.id.near_me));
        assertEquals(View.VISIBLE, finder.listView.getVisibility());
        assertEquals(Arrays.asList("합정역약국", "상수약국"), names());
        // Picking the first distance keeps the chosen centre and narrows the list.
        phone.step("pick:0");
        assertEquals(Arrays.asList("합정역약국"), names());

        // myplace returns to the device position while the smaller radius from the previous pick
        // stays, so only two stores remain.
        phone.step("tap:myplace");
        assertEquals(finder.getString(R.string.nearme), text(R.id.near_me));
        assertEquals(Arrays.asList("난곡온누리약국", "신림중앙약국"), names());
    }

    @Test
    public void rowButtonsOpenTheMapAndTheDialer() {
        open();
        // A step with no index hits the first matching view; a suffix such as :2 picks the nth
        // match counted from 1, as tel:4 reading stores.get(3) shows.
        phone.step("tap:add");
        Intent map = shadowOf(phone.activity).getNextStartedActivity();
        // The map intent carries the store's coordinates and name as the lat, lng and pinTitle
        // query parameters.
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("37.4702", map.getData().getQueryParameter("lat"));
        assertEquals("126.9405", map.getData().getQueryParameter("lng"));
        assertEquals("난곡온누리약국", map.getData().getQueryParameter("pinTitle"));
        phone.step("tap:map_view:2");
        assertEquals("37.4664", shadowOf(phone.activity).getNextStartedActivity().getData().getQueryParameter("lat"));

        phone.step("tap:tel");
        Intent dial = shadowOf(phone.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-855-1234", dial.getDataString());
        // The third store's number is rejected with a toast instead of a dialler intent.
        phone.step("tap:tel:3");
        assertEquals(finder.getString(R.string.phonenumber_error), ShadowToast.getTextOfLatestToast());
        // The reset keeps the next toast check from passing on the previous toast.
        ShadowToast.reset();
        phone.step("tap:tel:4");
        assertEquals("1588", finder.nearbyAdapter.stores.get(3).memo);
        assertEquals(finder.getString(R.string.phonenumber_error), ShadowToast.getTextOfLatestToast());
        // Neither rejected number started an activity.
        assertNull(shadowOf(phone.activity).getNextStartedActivity());
    }

    @Test
    public void closeAndBackCloseTheFinder() {
        open();
        // The pause and resume run before closing, and the humidity listener must still be
        // registered after the finder closes.
        phone.controller.pause().resume();
        phone.step("tap:close");
        SensorManager sensors = phone.activity.getSystemService(SensorManager.class);
        assertTrue(shadowOf(sensors).hasListener(phone.activity.sensorHelper.humidityListener));
        assertTrue(phone.activity.getSupportFragmentManager().getFragments().isEmpty());
        // Closing removes the fragment and clears the static instance; a reopened finder then
        // closes on back without finishing the activity.
        assertNull(NearbyFragment.instance);
        phone.step("tap:mask_info");
        assertFalse(phone.activity.getSupportFragmentManager().getFragments().isEmpty());
        phone.step("back");
        assertTrue(phone.activity.getSupportFragmentManager().getFragments().isEmpty());
        assertFalse(phone.activity.isFinishing());
    }
}
