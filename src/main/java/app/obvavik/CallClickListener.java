/*
 * Dial action for a store row: on click it reads the phone number kept in the row's store memo and
 * opens the dialer with it, or shows an error toast when the number is missing or too short.
 */
package app.obvavik;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.fenvonix.genie.geniechokchok.MainActivity;
import com.fenvonix.genie.geniechokchok.R;

public  class CallClickListener implements View.OnClickListener {
    public CallClickListener(StoreListAdapter adapter, StoreListAdapter.StoreViewHolder holder){
        this.adapter = adapter;
        this.holder = holder;
    }
    public final StoreListAdapter adapter;
    public final StoreListAdapter.StoreViewHolder holder;

    @Override
    public void onClick(View v) {
        String phoneNumber = holder.store.memo;
        Activity activity = (MainActivity) adapter.activity;
        Uri uri = Uri.parse("tel:" + phoneNumber);
        // Numbers under five characters count as invalid, so "02-1234" opens the dialer while
        // null, "" or "1234" show the toast.
        if (phoneNumber != null && phoneNumber.length() >= 5) {
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getString(R.string.phonenumber_error), Toast.LENGTH_LONG).show();
        }
    }
}
