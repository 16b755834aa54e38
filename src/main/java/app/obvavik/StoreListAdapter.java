/*
 * Shows the stored places in a RecyclerView: each row displays a place's name, address and memo,
 * and wires click listeners that open a map page or dial the memo as a phone number. A blank row
 * with hidden buttons ends the list. Each listener reads the place its holder has at click time,
 * so a recycled holder maps and dials the place it currently shows.
 */
package app.obvavik;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.genie.geniechokchok.MainActivity;
import com.fenvonix.genie.geniechokchok.R;

import java.util.List;

public  class StoreListAdapter
        extends RecyclerView.Adapter
        implements ItemBinder {
    /**
     * Typed as the fragment's interaction listener, but openMap and CallClickListener cast it to
     * MainActivity.
     */
    public final NearbyFragment.OnListFragmentInteractionListener activity;
    /**
     * Set from outside; null or empty gives zero rows.
     */
    public List<RecentPlaceStore.SavedPlace> stores;

    public StoreListAdapter(NearbyFragment.OnListFragmentInteractionListener activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StoreViewHolder storeHolder = (StoreViewHolder)  holder;
        // Valid positions run from 0 to stores.size(), the last one being the blank row.
        if(position < 0 || stores.size() < 0 || position  > stores.size()) {
            return;
        }
        // With 3 stores getItemCount is 4, so position 3 reaches this branch and the row is
        // blanked.
        if(position == stores.size()) {
            storeHolder.nameView.setText("");
            storeHolder.addressView.setText("");
            storeHolder.mapButton.setVisibility(View.INVISIBLE);
            storeHolder.telButton.setVisibility(View.INVISIBLE);
        } else {
            storeHolder.mapButton.setVisibility(View.VISIBLE);
            storeHolder.telButton.setVisibility(View.VISIBLE);
            storeHolder.store = stores.get(position);
            storeHolder.nameView.setText(storeHolder.store.name);
            storeHolder.addressView.setText(storeHolder.store.address);

            // Listeners are recreated on every bind so they hold this holder, whose store was just
            // updated.
            storeHolder.addressView.setOnClickListener(new MapViewClickListener(this, storeHolder));
            storeHolder.mapButton.setOnClickListener(new MapViewTapListener(this, storeHolder));

            // An empty or null memo shows "-"; tapping it still reaches CallClickListener, which
            // shows the error toast for that memo.
            if(storeHolder.store.memo == null || storeHolder.store.memo.length() < 1) {
                storeHolder.telButton.setText("-");
            } else {
                storeHolder.telButton.setText(storeHolder.store.memo);
            }
            storeHolder.telButton.setOnClickListener(new CallClickListener(this, storeHolder));
        }
    }

    // one extra empty row follows the stores
    @Override
    public int getItemCount() {
        return (stores != null && stores.size() > 0) ? stores.size() + 1 : 0;
    }

    public class StoreViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView addressView;
        public Button mapButton;
        public Button telButton;
        public RecentPlaceStore.SavedPlace store;

        public StoreViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            addressView = view.findViewById(R.id.add);
            mapButton = view.findViewById(R.id.map_view);
            telButton = view.findViewById(R.id.tel);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public static void openMap(StoreListAdapter adapter, StoreListAdapter.StoreViewHolder holder) {
        // Builds a map web URL with the store's latitude, longitude and name as query values and
        // opens it with ACTION_VIEW, so the system picks the app that shows it.
        MainActivity activity = (MainActivity) adapter.activity;
        String url = "https://m.map.naver.com/map.nhn?lat=" +
                holder.store.latitude +
                "&lng=" +
                holder.store.longitude +
                "&pinTitle=" +
                holder.store.name;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }


}
