package tasks;

import android.net.Uri;

import app.main.JsEvalRunnable;
import app.main.WebNavigationClient;

import com.zalvibex.myapp.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs a page message's action on the UI thread. The native actions are handed on to the
 * main WebView client's handling of the custom-scheme URL that the page's click script falls back
 * to; popup_post_message delivers a popup's message to the main page. Other actions do nothing.
 */
public final class MessageDispatchRunnable implements Runnable {
    public final String action;
    public final MainActivity activity;
    public final JSONObject payload;
    public final int type;

    public MessageDispatchRunnable(String action, MainActivity mainActivity, JSONObject payload, int type) {
        this.action = action;
        this.activity = mainActivity;
        this.payload = payload;
        this.type = type;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        String url;
        // action comes from optString or trim, so it is never null; an empty or unknown action
        // falls to default.
        switch (this.action) {
            case "clear_cache":
                url = "nativine://cache-purge";
                break;
            case "rate_app":
                url = "nativine://rate";
                break;
            case "app_settings":
                url = "nativine://settings";
                break;
            case "share_app":
                url = new Uri.Builder().scheme("nativine").authority("share")
                        .appendQueryParameter("text", this.payload.optString("text"))
                        .appendQueryParameter("url", this.payload.optString("url"))
                        .build().toString();
                break;
            case "check_update":
                url = "nativine://update";
                break;
            case "popup_post_message":
                // targetOrigin defaults to "*"; the array becomes the argument list, e.g.
                // ["hi","*"] gives window.postMessage.apply(window, ["hi","*"]).
                String args = new JSONArray().put(this.payload.opt("message")).put(this.payload.optString("targetOrigin", "*")).toString();
                new JsEvalRunnable(mainActivity, "window.postMessage.apply(window, " + args + ");", this.type).run();
                return;
            default:
                return;
        }
        // A new mode-1 client is used just for its URL handling; its return value is not needed,
        // and the WebView keeps its own client.
        new WebNavigationClient(mainActivity, 1).shouldOverrideUrlLoading(mainActivity.webView, url);
    }
}
