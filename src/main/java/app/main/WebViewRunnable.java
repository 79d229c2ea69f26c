/*
 * Deferred call that asks MainActivity to close the given WebView. All three type branches, 0, 1
 * and default, make the same closePopupWebView call, so the type value does not change behavior.
 */
package app.main;

import android.webkit.WebView;

import com.zalvibex.myapp.MainActivity;

public final class WebViewRunnable implements Runnable {
    public final int type;
    public final MainActivity activity;
    public final WebView webView;

    /**
     * Holds the view passed in, which is closed in run in place of MainActivity's webView field.
     */
    public WebViewRunnable(MainActivity mainActivity, WebView webView, int i6) {
        this.type = i6;
        this.activity = mainActivity;
        this.webView = webView;
    }

    @Override
    public final void run() {
        int i6 = this.type;
        WebView webView = this.webView;
        MainActivity mainActivity = this.activity;
        switch (i6) {
            case 0:
                mainActivity.closePopupWebView(webView);
                return;
            case 1:
                mainActivity.closePopupWebView(webView);
                return;
            default:
                mainActivity.closePopupWebView(webView);
                return;
        }
    }
}
