/*
 * Shows the terms text in a dialog on click: the string resource goes into the arguments, under
 * "GUIDE_MESSAGE", of one shared GuideDialogFragment that is created on first use and reused
 * afterwards, and that dialog is then shown through the activity's fragment manager.
 */
package app.obvavik;

import android.os.Bundle;
import android.view.View;

import com.fenvonix.genie.geniechokchok.MainActivity;
import com.fenvonix.genie.geniechokchok.R;

public class TermsClickListener implements View.OnClickListener {
    public final MainActivity activity;
    @Override
    public void onClick(View view) {
        String message = activity.getString(R.string.terms_contents);
        if (GuideDialogFragment.instance == null) {
            GuideDialogFragment.instance = new GuideDialogFragment();
        }
        GuideDialogFragment dialog = GuideDialogFragment.instance;
        Bundle args = new Bundle();
        args.putString("GUIDE_MESSAGE", message);
        dialog.setArguments(args);
        // shown without a container under an empty tag
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    public TermsClickListener(MainActivity activity){
        this.activity = activity;
    }
}
