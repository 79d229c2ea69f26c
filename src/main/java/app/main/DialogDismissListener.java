package app.main;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that dismisses the dialog it was given, such as the cache sheet on Cancel.
 */
public final class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    /**
     * Clicking any view this is set on dismisses that one dialog.
     */
    public DialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
