/*
 * Exposes one method to page JavaScript. A call hides the first-load loader by posting
 * MainActivityTask type 7 to the UI thread.
 */
package app.main;

import android.webkit.JavascriptInterface;

import com.zalvibex.myapp.MainActivity;

public final class JsBridge {
    public final MainActivity activity;

    public JsBridge(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @JavascriptInterface
    public final void splashScreenJsTrigger() {
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 7));
    }
}
