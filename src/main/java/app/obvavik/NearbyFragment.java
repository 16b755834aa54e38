/*
 * Screen fragment with two modes that setMode switches: mode 1 shows the list of nearby stores and
 * mode 0 shows the address search layout. onCreate reads the start coordinates from the lat and
 * lng arguments, onAttach requires the host activity to handle closing, and onCreateView wires the
 * widgets. The radius spinner, the my-place button and a tapped search result each clear the
 * shared RecentPlaceStore, cancel PharmacyFinder and start a new load with the chosen coordinates
 * and radius; results come back through showRecentPlaces, and address searches through
 * showSearchResults. Other classes cast the interfaces back to this class and use its public
 * fields directly.
 */
package app.obvavik;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputEditText;
import com.fenvonix.genie.geniechokchok.R;

import java.util.List;

/**
 * Stands in as NearbyView, KeyboardListener, SearchHost and SearchResultListener, so each
 * collaborator gets this same object.
 */
public class NearbyFragment extends Fragment
        implements NearbyView, KeyboardListener, SearchHost, SearchResultListener {

    public StoreListAdapter nearbyAdapter;
    public SearchResultAdapter searchAdapter;
    public RecyclerView listView;
    public RecyclerView searchResultsView;
    public LinearLayout searchLayout;
    public OnListFragmentInteractionListener listener;
    public View rootView;
    public TextView locationLabel;
    public TextInputEditText keywordInput;

    /**
     * latitude and longitude are the device position from the arguments and may be null; radius is
     * in the same units as radiusOptions and stays "500" until a spinner selection replaces it.
     */
    public String latitude, longitude, radius = "500";
    /**
     * Indexed by spinner position, so the spinner's entries must line up with this array; a
     * position past index 5 would throw.
     */
    public String[] radiusOptions = { "500", "1000", "2000", "3000", "4000", "5000" };

    public Spinner distanceSpinner;
    public ImageButton findButton, backButton, deleteButton;
    public TextView searchKeywordView;

    /**
     * Cleared in onDetach so the static reference does not outlive the fragment's attachment.
     */
    public static NearbyFragment instance = null;

    public interface OnListFragmentInteractionListener {
        void onCloseFragment(Fragment fragment);
    }

    /**
     * The coordinates are kept as strings and passed on to PharmacyFinder unparsed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            latitude = arguments.getString("lat");
            longitude = arguments.getString("lng");
        }
    }

    /**
     * Failing fast here matters because the close button and StoreListAdapter both call this
     * listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            listener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list,
                        container, false);
        rootView = view;

        // Vertical list of nearby stores, shown in mode 1.
        listView = view.findViewById(R.id.list);

        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        nearbyAdapter = new StoreListAdapter(listener);
        listView.setAdapter(nearbyAdapter);

        searchLayout = view.findViewById(R.id.layout_search);

        keywordInput = searchLayout.findViewById(R.id.keyword);
        // KeywordWatcher also installs the Done handler on this field, which starts address
        // searches.
        keywordInput.addTextChangedListener(new KeywordWatcher(this, keywordInput));

        findButton = view.findViewById(R.id.find);
        // Cancels any pending pharmacy loads before showing the search layout, matching
        // FindClickListener on the location label.
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PharmacyFinder.cancelAll();
                changeMode(NearbyFragment.this, 0);
            }
        });

        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode(NearbyFragment.this, 1);
            }
        });

        deleteButton = view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers KeywordWatcher.afterTextChanged, which restores the
                // hint.
                keywordInput.setText(""); }
        });

        searchResultsView = view.findViewById(R.id.list_search);
        searchResultsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter receives this fragment as its NearbyView; PlaceClickListener casts it back
        // to reach the radius, the label and nearbyAdapter.
        searchAdapter = new SearchResultAdapter(this);
        searchResultsView.setAdapter(searchAdapter);

        searchKeywordView = view.findViewById(R.id.search_keyword);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseFragment(NearbyFragment.this);
            }
        });

        distanceSpinner = view.findViewById(R.id.distance);
        // Index 1 selects "1000" in radiusOptions.
        distanceSpinner.setSelection(1);
        distanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's only child is the selected view; before it is laid out it is null
                // and the handler returns early, also skipping the reload.
                TextView v = ((TextView)parent.getChildAt(0));
                if (v == null) {
                    return;
                }
                v.setBackgroundColor(getResources().getColor(R.color.colorDistance));

                radius = radiusOptions[position];

                // 기존 항목을 날리는 작업
                PharmacyFinder.cancelAll();
                // drain returns how many places were cleared; the adapter already holds that same
                // shared list, so it only needs a redraw when something was removed.
                if (RecentPlaceStore.drain() > 0) {
                    nearbyAdapter.stores = RecentPlaceStore.getInstance().getItems();
                    nearbyAdapter.notifyDataSetChanged();
                }

                // The own coordinates are used only while the label reads the near-me text; after
                // a search result has been picked the label holds a place name and null is passed
                // instead.
                String lat = latitude;
                if (getString(R.string.nearme).compareTo(locationLabel.getText().toString()) != 0) {
                    lat = null;
                }

                String lon = longitude;
                if (getString(R.string.nearme).compareTo(locationLabel.getText().toString()) != 0) {
                    lon = null;
                }

                // 검색
                PharmacyFinder.initialize(
                        NearbyFragment.this, lat, lon, radius);
                PharmacyFinder.loadPharmacies(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 키보드 open/close 이벤트 처리를 위한 리스너 등록
        View contentView = ((ViewGroup) rootView).getChildAt(0);
        // The listener measures the first child of the root, so the inflated root must be a
        // ViewGroup; it is given this fragment as the KeyboardListener.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new KeyboardVisibilityListener(this, contentView, this));

        // The location label sits inside the control layout and, when tapped, switches to search
        // mode through FindClickListener.
        LinearLayout controlLayout = view.findViewById(R.id.control);
        locationLabel = controlLayout.findViewById(R.id.near_me);
        locationLabel.setOnClickListener(new FindClickListener(NearbyFragment.this));

        AdView adView = view.findViewById(R.id.adview_mask);
        Bundle extras = new Bundle();
        // The "G" content rating and the child-directed tag both restrict which ads this request
        // can receive.
        extras.putString("max_ad_content_rating", "G");

        AdRequest.Builder _adRequestBuilder = new AdRequest.Builder();
        _adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras); // 여기에 적용 (위에서 만든 번들)
        _adRequestBuilder.tagForChildDirectedTreatment(true);
        adView.loadAd(_adRequestBuilder.build());
        // The ad listener is set after loadAd has started.
        adView.setAdListener(new NearbyAdListener(NearbyFragment.this));

        ImageButton myplace = view.findViewById(R.id.myplace);
        myplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads around the device position and puts the near-me text back, so later
                // radius changes again pass the device coordinates.
                if (RecentPlaceStore.drain() > 0) {
                    nearbyAdapter.stores = RecentPlaceStore.getInstance().getItems();
                    nearbyAdapter.notifyDataSetChanged();
                }

                PharmacyFinder.cancelAll();
                PharmacyFinder.initialize(
                        NearbyFragment.this, latitude, longitude, radius);
                PharmacyFinder.loadPharmacies(false);
                locationLabel.setText(getString(R.string.nearme));
            }
        });

        return view;
    }

    public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
    }

    /**
     * Both references are cleared so callbacks arriving after detach do not use a dead host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        instance = null;
    }

    /**
     * Called with a load's results: dismisses the progress dialog, scrolls to the top, switches to
     * list mode and shows the no-result notice when items is null or empty.
     */
    public void showRecentPlaces(List<RecentPlaceStore.SavedPlace> items) {
        ProgressHelper.dismissDialog();
        listView.scrollToPosition(0);

        nearbyAdapter.stores = items;
        setMode(1); // Nearby mode
        nearbyAdapter.notifyDataSetChanged();
        TextView noResultNotice = rootView.findViewById(R.id.nomask_noti);
        if (items == null || items.size() == 0) {
            noResultNotice.setVisibility(View.VISIBLE);
        } else {
            noResultNotice.setVisibility(View.GONE);
        }
    }

    /**
     * results may be null after a failed request; the adapter's item count treats null as zero
     * rows.
     */
    public void showSearchResults(List<SearchResultStore.Place> results) {
        ProgressHelper.dismissDialog();
        searchAdapter.places = results;
        searchAdapter.notifyDataSetChanged();
        setMode(0); // Search mode
        TextView noResultNotice = rootView.findViewById(R.id.nomask_noti);
        noResultNotice.setVisibility(View.GONE);
    }

    /**
     * Any value other than 0 selects list mode.
     */
    public final void setMode(int mode) {
        if (mode == 0) {
            searchLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static wrapper around setMode for click listeners that hold only a fragment reference.
     */
    public static void changeMode(NearbyFragment host, int mode) {
        host.setMode(mode);
    }
}
