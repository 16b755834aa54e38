/*
 * Same map action as MapViewClickListener, attached by the adapter to the map button instead of
 * the address text.
 */
package app.obvavik;

import android.view.View;

public  class MapViewTapListener implements View.OnClickListener {
    public MapViewTapListener(StoreListAdapter adapter, StoreListAdapter.StoreViewHolder holder){
        this.adapter = adapter;
        this.holder = holder;
    }
    public final StoreListAdapter adapter;
    public final StoreListAdapter.StoreViewHolder holder;
    @Override
    public void onClick(View v) {
        StoreListAdapter.openMap(adapter,holder);
    }
}
