/*
 * Dialog click handler that tells the held SSL error handler to proceed, so the WebView continues
 * loading despite the certificate error; a null handler is ignored.
 */
package app.main;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslProceedListener implements DialogInterface.OnClickListener {
    public final SslErrorHandler sslHandler;

    public SslProceedListener(SslErrorHandler sslHandler) {
        this.sslHandler = sslHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SslErrorHandler handler = this.sslHandler;
        if (handler != null) {
            handler.proceed();
        }
    }
}
