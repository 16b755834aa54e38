/*
 * Opens the nearby-places list for the current coordinates when they fall inside the service area,
 * otherwise hides the shop view and shows a toast. The coordinates are turned into strings and
 * handed to one shared NearbyFragment, which slides up over the main layout.
 */
package app.obvavik;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.fenvonix.genie.geniechokchok.MainActivity;
import com.fenvonix.genie.geniechokchok.R;

public  class SearchClickListener implements View.OnClickListener {
    public final MainActivity activity;
    @Override
    public void onClick(View v) {
        LocationController locationController = activity.locationController;
        if(!activity.isInServiceArea(locationController.latitude, locationController.longitude)) {
            activity.shopView.setVisibility(View.GONE);
            Toast.makeText(activity, "Sorry, Mask shop location information service is only for people in South Korea", Toast.LENGTH_LONG).show();
            return;
        }
        // Concatenating with "" gives the double's string form, so 37.4681573 becomes
        // "37.4681573".
        String strCurLat = locationController.latitude + "";
        String strCurLng = locationController.longitude + "";
        // The fragment is created on the first click and reused on later ones.
        if (NearbyFragment.instance == null) {
            NearbyFragment.instance = new NearbyFragment();
        }
        NearbyFragment placeFragment = NearbyFragment.instance;
        Bundle args = new Bundle();
        args.putString("lat", strCurLat);
        args.putString("lng", strCurLng);
        placeFragment.setArguments(args);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The fragment slides up on entry; 0 means no exit animation.
        transaction.setCustomAnimations(R.animator.slide_up, 0);
        transaction.add(R.id.main_activity, placeFragment, null);
        transaction.commit();

    }

    public SearchClickListener(MainActivity activity){
        this.activity = activity;
    }
}
