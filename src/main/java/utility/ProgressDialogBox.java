package utility;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog per screen, reused by every request: a second show while it is open only
 * changes its texts, and one hide closes it.
 */
public class ProgressDialogBox {

    private ProgressDialog dialog;

    public ProgressDialogBox(Context context) {
        dialog = new ProgressDialog(context);
    }

    public void showDialog(String title, String message) {
        dialog.setTitle(title);
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
