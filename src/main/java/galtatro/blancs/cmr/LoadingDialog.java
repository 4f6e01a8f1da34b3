/*
 * Shows a loading dialog over the given activity that the user cannot cancel. The dialog is built
 * on the first show and reused after that. dismiss does nothing if it was never shown or is
 * already hidden.
 */
package galtatro.blancs.cmr;

import android.app.Activity;
import android.app.Dialog;

public class LoadingDialog {
    private final Activity activity;
    private Dialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setContentView(R.layout.loading_dialog);
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
