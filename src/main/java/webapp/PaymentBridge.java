package webapp;

import android.webkit.JavascriptInterface;

import app.main.JsBridge2;

import com.zalvibex.myapp.MainActivity;

/**
 * The page's "Payment", "Android" and "CFBridge" objects: their messages go where JsBridge2's go.
 */
public final class PaymentBridge {
    public final JsBridge2 bridge;

    public PaymentBridge(MainActivity mainActivity) {
        this.bridge = new JsBridge2(mainActivity);
    }

    @JavascriptInterface
    public final void postMessage(String message) {
        this.bridge.postMessage(message);
    }
}
