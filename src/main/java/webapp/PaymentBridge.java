package webapp;

import android.webkit.JavascriptInterface;

import app.main.PageMessageBridge;

import com.zalvibex.myapp.MainActivity;

/**
 * The page's "Payment", "Android" and "CFBridge" objects: their messages go where PageMessageBridge's go.
 */
public final class PaymentBridge {
    public final PageMessageBridge bridge;

    public PaymentBridge(MainActivity mainActivity) {
        // Each instance gets its own PageMessageBridge; that holds only the activity, so messages
        // behave the same.
        this.bridge = new PageMessageBridge(mainActivity);
    }

    /**
     * Only postMessage is exposed under these names; the sign-in calls are not.
     */
    @JavascriptInterface
    public final void postMessage(String message) {
        this.bridge.postMessage(message);
    }
}
