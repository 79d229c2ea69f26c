/*
 * Receives calls from page JavaScript and turns them into work on the UI thread. Text messages are
 * split into an action and a JSON payload and handed to MessageDispatchRunnable. The sign-in and
 * sign-out calls post a MainActivityTask with code 8 or 9, and googleSignIn and googleSignOut just
 * forward to them.
 */
package app.main;

import android.webkit.JavascriptInterface;

import com.zalvibex.myapp.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

import tasks.MessageDispatchRunnable;

public final class PageMessageBridge {
    public final MainActivity activity;

    public PageMessageBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void googleSignIn() {
        signInWithGoogle();
    }

    @JavascriptInterface
    public final void googleSignOut() {
        signOutWithGoogle();
    }

    @JavascriptInterface
    public final void postMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        try {
            // JSON messages carry an "action" and an optional "payload"; plain text is the action itself
            String action = StringsKt.contains(StringsKt.trim(message).toString(), "{", false) ? new JSONObject(message).optString("action") : StringsKt.trim(message).toString();

            // Any message containing "{" is parsed as JSON; a missing payload or a parse error
            // falls back to an empty object, so the dispatcher never gets a null payload. For
            // example, " refresh " yields action "refresh" with payload {}.
            JSONObject payload;
            try {
                payload = StringsKt.contains(StringsKt.trim(message).toString(), "{", false)
                    ? new JSONObject(message).optJSONObject("payload")
                    : new JSONObject();
                if (payload == null) payload = new JSONObject();
            } catch (Exception e) {
                payload = new JSONObject();
            }

            MainActivity activity = this.activity;
            activity.runOnUiThread( new MessageDispatchRunnable(action, activity, payload, 1) );

        } catch (Exception e) {
            // A message containing "{" that is not valid JSON fails at the action parse above, so
            // it is only logged and nothing is dispatched.
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public final void signInWithGoogle() {
        MainActivity activity = this.activity;
        activity.runOnUiThread( new MainActivityTask(activity, 8) );
    }

    @JavascriptInterface
    public final void signOutWithGoogle() {
        MainActivity activity = this.activity;
        activity.runOnUiThread( new MainActivityTask(activity, 9) );
    }
}
