/*
 * Holds one static progress dialog: showDialog returns while one is referenced, and dismissDialog
 * closes it and drops the reference only when it is showing.
 */
package app.obvavik;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressHelper {

    public static ProgressDialog dialog;
    static public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void showDialog(Context context, String message) {
        if (dialog != null) {
            return;
        }
        dialog = ProgressDialog.show(context, "", message, true);
    }
}
