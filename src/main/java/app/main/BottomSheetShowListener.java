/*
 * Once the bottom sheet dialog is shown, makes its standard sheet container transparent, so only
 * the inflated layout's own background shows.
 */
package app.main;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalvibex.myapp.R;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public final BottomSheetDialog bottomSheet;

    public BottomSheetShowListener(BottomSheetDialog sheetDialog) {
        this.bottomSheet = sheetDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        BottomSheetDialog sheet = this.bottomSheet;
        View findViewById = sheet.findViewById(R.id.design_bottom_sheet);
        // If the dialog has no view with that id, nothing changes.
        if (findViewById != null) {
            findViewById.setBackgroundResource(android.R.color.transparent);
        }
    }
}
