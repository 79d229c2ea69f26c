/*
 * Each press handles only the top popup of the activity's stack, so nested popups unwind one at a
 * time, each through its own history first. The exit timer and its toast live on the activity, and
 * the toast is cancelled on exit so it does not stay up after the activity finishes.
 */
package app.main;

import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.zalvibex.myapp.MainActivity;

import java.util.Stack;

/**
 * Back key: an open popup goes back in its history or closes; else the main WebView goes back;
 * else a second press within two seconds finishes the activity.
 */
public final class BackPressHandler extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackPressHandler(MainActivity mainActivity) {
        super(true);
        this.activity = mainActivity;
    }

    @Override
    public final void handleOnBackPressed() {
        MainActivity mainActivity = this.activity;
        Stack<WebView> popups = mainActivity.getPopupWebViews();
        if (!popups.isEmpty()) {
            WebView popup = popups.peek();
            if (popup.canGoBack()) {
                popup.goBack();
            } else {
                mainActivity.closePopupWebView(popup);
            }
        } else if (mainActivity.webView.canGoBack()) {
            mainActivity.webView.goBack();
        } else if (mainActivity.getBackPressTime() + 2000 > System.currentTimeMillis()) {
            Toast toast = mainActivity.getToast();
            if (toast != null) {
                toast.cancel();
            }
            mainActivity.finish();
        } else {
            Toast toast = Toast.makeText(mainActivity, "Press back again to exit", Toast.LENGTH_SHORT);
            mainActivity.setToast(toast);
            toast.show();
            mainActivity.setBackPressTime(System.currentTimeMillis());
        }
    }
}
