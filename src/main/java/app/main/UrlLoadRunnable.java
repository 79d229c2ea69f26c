/*
 * Loads the stored URL into the given WebView when run. The type only chooses between two branches
 * that both call loadUrl, so every value behaves the same.
 */
package app.main;

import android.webkit.WebView;

public final class UrlLoadRunnable implements Runnable {
    public final int type;
    public final WebView webView;
    public final String url;

    /**
     * The constructor takes the URL before the type, unlike the order of the fields.
     */
    public UrlLoadRunnable(WebView webView, String str, int i6) {
        this.type = i6;
        this.webView = webView;
        this.url = str;
    }

    @Override
    public final void run() {
        int i6 = this.type;
        String str = this.url;
        WebView webView = this.webView;
        switch (i6) {
            case 0:
                webView.loadUrl(str);
                return;
            default:
                webView.loadUrl(str);
                return;
        }
    }
}
