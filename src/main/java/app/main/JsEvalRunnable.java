/*
 * Evaluates a JavaScript string in MainActivity's WebView when run and discards the result. Both
 * type branches make the same call, so the type value has no effect.
 */
package app.main;

import android.webkit.WebView;

import com.zalvibex.myapp.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class JsEvalRunnable implements Runnable {
    public final MainActivity activity;
    public final int type;
    public final String script;

    /**
     * The constructor takes the script before the type, unlike the order of the fields.
     */
    public JsEvalRunnable(MainActivity mainActivity, String str, int i6) {
        this.type = i6;
        this.activity = mainActivity;
        this.script = str;
    }

    @Override
    public final void run() {
        int i6 = this.type;
        String str = this.script;
        MainActivity mainActivity = this.activity;
        switch (i6) {
            case 0:
                WebView webView = mainActivity.webView;
                if (webView != null) {
                    // Passing a null callback drops the script's return value.
                    webView.evaluateJavascript(str, null);
                    return;
                } else {
                    // If webView was never assigned, Kotlin's UninitializedPropertyAccessException
                    // is thrown, so the throw null after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            default:
                WebView webView2 = mainActivity.webView;
                if (webView2 != null) {
                    webView2.evaluateJavascript(str, null);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
        }
    }
}
