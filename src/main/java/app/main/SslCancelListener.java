/*
 * Dialog click handler that refuses a page after an SSL error: it cancels the pending handler so
 * the insecure load stops.
 */
package app.main;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public final class SslCancelListener implements DialogInterface.OnClickListener {
    public final SslErrorHandler sslHandler;
    public final WebView webView;

    public SslCancelListener(SslErrorHandler sslHandler, WebView webView) {
        this.sslHandler = sslHandler;
        this.webView = webView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SslErrorHandler handler = this.sslHandler;
        if (handler != null) {
            handler.cancel();
        }

        WebView wv = this.webView;
        if (wv != null) {
            // Shows the bundled 404 asset page instead of leaving the cancelled load blank.
            wv.loadUrl("file:///android_asset/404.html");
        }
    }
}
