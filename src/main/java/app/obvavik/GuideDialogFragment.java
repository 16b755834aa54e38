package app.obvavik;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;

import com.fenvonix.genie.geniechokchok.R;

public class GuideDialogFragment extends b.k.a.c_2 {

    public static GuideDialogFragment instance = null;

    @Override
    public Dialog g(Bundle savedInstanceState) {

        String model = "";
        // Without arguments, the message stays empty.
        Bundle arguments = h;
        if (arguments != null) {
            // Bundle.getString returns null when the key is absent, so the message can be null
            // even when arguments exist.
            model = arguments.getString("GUIDE_MESSAGE");
        }

        final b.k.a.f activity = e();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }

        b.a.k.k.a_2 builder = new b.a.k.k.a_2(activity);
        builder.a.h = model;
        String closeText = a(R.string.close);
        DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        AlertController.AlertParams params = builder.a;
        params.i = closeText;
        params.k = closeListener;
        return builder.a();
    }
}
