/*
 * Builds a plain alert dialog that shows the GUIDE_MESSAGE argument and has a single close button.
 */
package app.obvavik;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvonix.genie.geniechokchok.R;

public class GuideDialogFragment extends DialogFragment {

    public static GuideDialogFragment instance = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Stays empty when no arguments were set; if arguments exist but lack the key,
        // Bundle.getString returns null instead.
        String message = "";
        Bundle arguments = getArguments();
        if (arguments != null) {
            message = arguments.getString("GUIDE_MESSAGE");
        }

        // The builder needs an activity context, so building the dialog on a detached fragment
        // fails here with a clear message rather than later.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        String closeText = getString(R.string.close);
        // The listener does nothing because an AlertDialog button already dismisses the dialog;
        // the button just needs a label and a handler.
        DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        builder.setPositiveButton(closeText, closeListener);
        return builder.create();
    }
}
