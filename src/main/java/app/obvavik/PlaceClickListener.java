/*
 * Handles a tap on an address search result: it clears the shared recent places, shows the
 * now-empty list, restarts the pharmacy search around the tapped place with the fragment's current
 * radius, and puts the place name on the location label.
 */
package app.obvavik;

import android.view.View;

import java.util.List;

public class PlaceClickListener implements View.OnClickListener {

    public final SearchResultAdapter owner;
    public final SearchResultAdapter.PlaceViewHolder holder;

    public PlaceClickListener(SearchResultAdapter adapter,
                              SearchResultAdapter.PlaceViewHolder host) {
        owner = adapter;
        holder = host;
    }

    @Override
    public void onClick(View v) {
        // Drains unconditionally, unlike the fragment's handlers, which check the count before
        // redrawing.
        RecentPlaceStore.drain();

        NearbyView view = owner.listener;
        // This is the shared list that was just cleared, so the nearby list shows empty until new
        // results arrive.
        List<RecentPlaceStore.SavedPlace> items = RecentPlaceStore.getInstance().getItems();
        StoreListAdapter nearbyAdapter = ((NearbyFragment) view).nearbyAdapter;
        nearbyAdapter.stores = items;
        nearbyAdapter.notifyDataSetChanged();

        PharmacyFinder.cancelAll();
        PharmacyFinder.initialize(view, holder.place.latitude, holder.place.longitude,
                ((NearbyFragment) view).radius);
        PharmacyFinder.loadPharmacies(false);

        // With a place name instead of the near-me text, later radius changes pass null
        // coordinates.
        String placeName = holder.place.name;
        ((NearbyFragment) view).locationLabel.setText(placeName);
    }
}
