/*
 * Handles the confirm button of the cache bottom sheet. It clears the WebView cache and all web
 * storage on the calling thread, deletes the cache folders on a new thread through
 * MainActivityTask type 5, and then closes the dialog.
 */
package app.main;

import android.view.View;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalvibex.myapp.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CacheConfirmClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final BottomSheetDialog dialog;

    public CacheConfirmClickListener(MainActivity mainActivity, BottomSheetDialog sheetDialog) {
        this.activity = mainActivity;
        this.dialog = sheetDialog;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        try {
            WebView webView = mainActivity.webView;
            if (webView != null) {
                webView.clearCache(true);
                // Removes web storage for every origin in the app's WebViews, not only the current
                // page's.
                WebStorage.getInstance().deleteAllData();
                // File deletion runs off the calling thread. Type 5 then posts type 6 to the UI
                // thread to reload the page and show a toast.
                new Thread(new MainActivityTask(mainActivity, 5)).start();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dialog.dismiss();
    }
}
