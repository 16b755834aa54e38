/*
 * Adapter that lists address search results by name; each real row gets a PlaceClickListener, and
 * two blank filler rows follow the results.
 */
package app.obvavik;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.genie.geniechokchok.R;

import java.util.List;

/**
 * Raw adapter type, so onBindViewHolder casts the holder to PlaceViewHolder.
 */
public class SearchResultAdapter extends RecyclerView.Adapter {

    public NearbyView listener;
    /**
     * Assigned by showSearchResults and may be null.
     */
    public List<SearchResultStore.Place>places;

    public SearchResultAdapter(NearbyView _listener) {
        listener = _listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        PlaceViewHolder viewHolder = ((PlaceViewHolder)holder);

        // Positions at or past the list size are blank filler rows with a hidden divider, no click
        // listener and no place.
        if (position < places.size()) {
            // A new listener is bound on each bind, and it reads holder.place at tap time, so it
            // follows the place currently in this row.
            viewHolder.root.setOnClickListener(new PlaceClickListener(this, viewHolder));
            viewHolder.place = places.get(position);
            viewHolder.nameView.setText(viewHolder.place.name);
            viewHolder.divider.setVisibility(View.VISIBLE);
        } else {
            // A recycled holder keeps its old listener unless it is cleared, so filler rows would
            // otherwise open the previous place.
            viewHolder.root.setOnClickListener(null);
            viewHolder.place = null;
            viewHolder.nameView.setText("");
            viewHolder.divider.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Null or empty gives zero rows, so onBindViewHolder never reads a null list; 3 places
        // give 5 rows, with positions 3 and 4 as filler.
        if (places == null || places.size() <= 0) {
            return 0;
        } else {
            return places.size() + 2;
        }
    }

    /**
     * Inner, not static, so each holder keeps a reference to its adapter.
     */
    public class PlaceViewHolder extends RecyclerView.ViewHolder {
        public SearchResultStore.Place place;
        public TextView nameView;
        public View divider;
        public View root;

        public PlaceViewHolder(View v) {
            super(v);
            root = v;
            nameView = v.findViewById(R.id.place_name);
            divider = v.findViewById(R.id.divider);
        }
    }
}
