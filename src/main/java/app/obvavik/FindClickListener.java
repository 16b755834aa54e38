/*
 * Click handler that calls PharmacyFinder.cancelAll and then switches the owning NearbyFragment
 * into search mode, where setMode(0) shows the search layout and hides the list.
 */
package app.obvavik;

import android.view.View;

public class FindClickListener implements View.OnClickListener {

    public final NearbyFragment fragment;

    public FindClickListener(NearbyFragment owner) {
        fragment = owner;
    }

    @Override
    public void onClick(View view) {
        PharmacyFinder.cancelAll();
        NearbyFragment.changeMode(fragment, 0);
    }
}
