/*
 * Steers a WebView's navigation and page lifecycle for MainActivity, with behaviour chosen by the
 * mode fixed at construction. In DEFAULT_MODE, URL overrides go to MainActivity.handleUrlOverride
 * and most callbacks defer to the superclass. Any other mode loads URLs that UrlChecks accepts in
 * place. It turns action keywords and the custom scheme into native actions, and passes the rest
 * to launchExternalUrl, which opens intent URIs, app schemes and social links outside the WebView.
 * onPageFinished in non-default modes and onPageStarted in mode 1 drive the activity's loading
 * task, no-internet screen, refresh spinner and first-load loader, and inject scripts into the
 * page. The SSL and load-error handlers add behaviour only when mode is 1.
 */
package app.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.web.PageLoadRunnable;

import webapp.UrlChecks;

import com.zalvibex.myapp.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class WebNavigationClient extends WebViewClient {

    /**
     * Several callbacks test the literal 1 rather than this constant, so a mode other than 0 or 1
     * gets the non-default URL and page-finish handling but the superclass SSL, error and
     * page-start handling.
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * Set once in the constructor and read by every callback's switch, so one instance keeps the
     * same behaviour for its whole life.
     */
    public final int mode;

    /**
     * Serves as the Context for intents, package lookups and dialogs, and as the target of
     * UI-thread posts and loader calls.
     */
    public final MainActivity activity;

    public WebNavigationClient(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Launches an external app or activity intent with the given URL. Returns
     * true if the URL was handled, false otherwise.
     */
    public final boolean launchExternalUrl(WebView view, String url) {
        if (url.startsWith("intent://")) {
            try {
                // Intent.parseUri throws on a malformed URI; the catch below prints the trace and
                // the method still returns true.
                final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Adding the browsable category and clearing the component and selector means the
                // URI cannot name an exact target class, so the intent is resolved by normal
                // intent matching only.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The intent's data string is tried first as a web fallback; the
                // browser_fallback_url extra is used only when there is no data string.
                String fallback = intent.getDataString();
                if (fallback == null) {
                    fallback = intent.getStringExtra("browser_fallback_url");
                }
                // Only an http/https fallback whose host contains one of the listed substrings, or
                // that UrlChecks.shouldLoadInWebView accepts, is loaded in the WebView instead of
                // starting another app; that path returns true without any activity lookup.
                if (fallback != null && (fallback.startsWith("http://") || fallback.startsWith("https://"))) {
                    String host = Uri.parse(fallback).getHost();
                    // A URL without a host maps to the empty string, which contains neither
                    // substring and leaves the decision to UrlChecks.
                    if (host == null) {
                        host = "";
                    }
                    String lowerHost = host.toLowerCase(Locale.ROOT);
                    if (lowerHost.contains("google.com") || lowerHost.contains("accounts.youtube.com") || UrlChecks.shouldLoadInWebView(fallback)) {
                        if (view != null) {
                            view.loadUrl(fallback);
                        }
                        return true;
                    }
                }
                final Context context = activity;
                // resolveActivity with flags 0 checks that some activity accepts the intent, so
                // startActivity is only called when a handler exists.
                if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                    context.startActivity(intent);
                } else {
                    // The extra is read directly here, so an intent no app can handle still loads
                    // browser_fallback_url, without the host check applied above.
                    String stringExtra = intent.getStringExtra("browser_fallback_url");
                    if (stringExtra != null && view != null) {
                        view.loadUrl(stringExtra);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            // Non-intent URLs are classified by their scheme and by substrings of the whole
            // lowercased URL.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // A URL with no scheme gets the empty string, so the string switch below never sees
            // null, which would throw NullPointerException.
            if (scheme == null) {
                scheme = "";
            }
            String lower = url.toLowerCase(Locale.ROOT);
            // Schemes handled by installed apps
            boolean isAppScheme;
            switch (scheme) {
                case "spotify":
                case "fb-messenger":
                case "mailto":
                case "market":
                case "reddit":
                case "twitter":
                case "fb":
                case "tg":
                case "geo":
                case "sms":
                case "tel":
                case "sgnl":
                case "instagram":
                case "skype":
                case "smsto":
                case "viber":
                case "snapchat":
                case "linkedin":
                case "discord":
                case "whatsapp":
                    isAppScheme = true;
                    break;
                default:
                    isAppScheme = false;
                    break;
            }
            // Matches anywhere in the lowercased URL, path and query included, not only in the
            // host; short entries match inside longer text too, so 'x.com' also matches a URL
            // whose host is box.com.
            boolean isSocialUrl =
                lower.contains("wa.me") ||
                lower.contains("api.whatsapp.com") ||
                lower.contains("whatsapp.com") ||
                lower.contains("t.me") ||
                lower.contains("telegram.dog") ||
                lower.contains("m.me") ||
                lower.contains("messenger.com") ||
                lower.contains("facebook.com") ||
                lower.contains("fb.com") ||
                lower.contains("instagram.com") ||
                lower.contains("instagr.am") ||
                lower.contains("x.com") ||
                lower.contains("twitter.com") ||
                lower.contains("linkedin.com") ||
                lower.contains("youtube.com") ||
                lower.contains("youtu.be") ||
                lower.contains("reddit.com") ||
                lower.contains("snapchat.com") ||
                lower.contains("discord.gg") ||
                lower.contains("discord.com") ||
                lower.contains("signal.me") ||
                lower.contains("viber.com") ||
                lower.contains("skype.com") ||
                lower.contains("pinterest.com") ||
                lower.contains("spotify.com") ||
                lower.contains("open.spotify.com") ||
                lower.contains("play.google.com") ||
                lower.contains("maps.google.com") ||
                lower.contains("google.com/maps");

            // App schemes and social links are first offered to other apps with ACTION_VIEW; a
            // successful start consumes the URL.
            if (isAppScheme || isSocialUrl) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // After a failed launch, http/https social links fall through to the WebView
                    // load below. Custom schemes load their mapped web address, or nothing for
                    // schemes without one such as mailto, tel, sms or geo, and return true either
                    // way. Example: a market: URL with no handling app loads the mapped https
                    // store page.
                    if (!scheme.equals("http") && !scheme.equals("https")) {
                        String fallbackUrl;
                        switch (scheme) {
                            case "spotify":
                                fallbackUrl = "https://open.spotify.com/";
                                break;
                            case "fb-messenger":
                                fallbackUrl = "https://facebook.com/";
                                break;
                            case "market":
                                fallbackUrl = "https://play.google.com/store";
                                break;
                            case "reddit":
                                fallbackUrl = "https://reddit.com/";
                                break;
                            case "twitter":
                                fallbackUrl = "https://x.com/";
                                break;
                            case "fb":
                                fallbackUrl = "https://facebook.com/";
                                break;
                            case "tg":
                                fallbackUrl = "https://t.me/";
                                break;
                            case "instagram":
                                fallbackUrl = "https://instagram.com/";
                                break;
                            case "linkedin":
                                fallbackUrl = "https://linkedin.com/";
                                break;
                            case "discord":
                                fallbackUrl = "https://discord.com/";
                                break;
                            case "whatsapp":
                                fallbackUrl = "https://wa.me/";
                                break;
                            default:
                                fallbackUrl = null;
                                break;
                        }
                        if (fallbackUrl != null && view != null) {
                            view.loadUrl(fallbackUrl);
                        }
                        return true;
                    }
                }
            }

            // Only web URLs are loaded in the WebView
            if (scheme.equals("http") || scheme.equals("https")) {
                if (view != null) {
                    view.loadUrl(url);
                }
                return true;
            } else {
                // false lets the caller decide what to do with a non-web URL that none of the
                // rules above claimed.
                return false;
            }
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Mode 0 only runs the superclass and the opener script. Every other mode also reruns the
        // page-load task, injects page scripts, stops the refresh spinner and hides the first-load
        // loader.
        switch (mode) {
            case DEFAULT_MODE:
                super.onPageFinished(view, url);
                MainActivity.injectOpenerMock(activity, view);
                return;
            default:
                // The page-load task is posted only when a URL is present; runOnUiThread runs it
                // at once, since WebView callbacks arrive on the UI thread.
                if (url != null) {
                    activity.runOnUiThread(new PageLoadRunnable(activity));
                }

                MainActivity.injectOpenerMock(activity, view);

                if (view != null) {
                    // Adds a viewport meta tag that fixes the scale at 1.0 and disables user
                    // scaling. It also adds a style rule that limits touch to panning, turns off
                    // text selection and hides a badge element.
                    view.evaluateJavascript("(function() {\n    var meta = document.createElement('meta');\n    meta.name = 'viewport';\n    meta.content = 'width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no';\n    document.getElementsByTagName('head')[0].appendChild(meta);\n    \n    var style = document.createElement('style');\n    style.innerHTML = 'html, body { touch-action: pan-x pan-y !important; -webkit-user-select: none; } base44-edit-badge { visibility: hidden !important; display: none !important; }';\n    document.head.appendChild(style);\n})();", null);
                }

                // Disable pinch zoom
                if (view != null) {
                    view.evaluateJavascript("(function() {\n    var meta = document.createElement('meta');\n    meta.name = 'viewport';\n    meta.content = 'width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no';\n    document.getElementsByTagName('head')[0].appendChild(meta);\n    \n    var style = document.createElement('style');\n    style.innerHTML = 'html, body { touch-action: pan-x pan-y !important; -webkit-user-select: none; } base44-edit-badge { visibility: hidden !important; display: none !important; }';\n    document.head.appendChild(style);\n})();", null);
                }
                if (view != null) {
                    view.evaluateJavascript("(function() {\n    var meta = document.createElement('meta');\n    meta.name = 'viewport';\n    meta.content = 'width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no';\n    document.getElementsByTagName('head')[0].appendChild(meta);\n    \n    var style = document.createElement('style');\n    style.innerHTML = 'html, body { touch-action: pan-x pan-y !important; -webkit-user-select: none; } base44-edit-badge { visibility: hidden !important; display: none !important; }';\n    document.head.appendChild(style);\n})();", null);
                }

                // Inject a global click event listener to intercept <a href="#"> clicks
                // matching keywords and pipe them to native device actions.
                if (view != null) {
                    // Registers a capturing click listener on the document. A link whose href is
                    // empty or starts with # and whose text contains an action phrase has its
                    // default action prevented and posts {action: ...} through a postMessage
                    // bridge object on window when one exists. Otherwise it navigates to the
                    // matching custom-scheme URL, which shouldOverrideUrlLoading below turns into
                    // the native action.
                    view.evaluateJavascript("(function() {\n    document.addEventListener('click', function(e) {\n        var target = e.target.closest('a');\n        if (target) {\n            var href = target.getAttribute('href');\n            var text = (target.textContent || target.innerText || '').trim().toLowerCase();\n            var isHashHref = !href || href === '#' || href.trim() === '' || href.indexOf('#') === 0;\n            \n            if (isHashHref) {\n                var handled = false;\n                var action = '';\n                \n                if (text.indexOf('clear cache') !== -1 || text.indexOf('clear-cache') !== -1) {\n                    action = 'clear_cache';\n                    handled = true;\n                } else if (text.indexOf('rate app') !== -1 || text.indexOf('rate-app') !== -1 || text.indexOf('rate the app') !== -1) {\n                    action = 'rate_app';\n                    handled = true;\n                } else if (text.indexOf('app settings') !== -1 || text.indexOf('app-settings') !== -1) {\n                    action = 'app_settings';\n                    handled = true;\n                } else if (text.indexOf('share app') !== -1 || text.indexOf('share-app') !== -1 || text.indexOf('share the app') !== -1) {\n                    action = 'share_app';\n                    handled = true;\n                } else if (text.indexOf('check update') !== -1 || text.indexOf('check-update') !== -1 || text.indexOf('check updates') !== -1) {\n                    action = 'check_update';\n                    handled = true;\n                }\n                \n                if (handled) {\n                    e.preventDefault();\n                    try {\n                        if (window.Android && typeof window.Android.postMessage === 'function') {\n                            window.Android.postMessage(JSON.stringify({action: action}));\n                        } else if (window.nativine && typeof window.nativine.postMessage === 'function') {\n                            window.nativine.postMessage(JSON.stringify({action: action}));\n                        } else {\n                            if (action === 'clear_cache') window.location.href = 'nativine://cache-purge';\n                            else if (action === 'rate_app') window.location.href = 'nativine://rate';\n                            else if (action === 'app_settings') window.location.href = 'nativine://settings';\n                            else if (action === 'share_app') window.location.href = 'nativine://share';\n                            else if (action === 'check_update') window.location.href = 'nativine://update';\n                        }\n                    } catch(err) {\n                        if (action === 'clear_cache') window.location.href = 'nativine://cache-purge';\n                        else if (action === 'rate_app') window.location.href = 'nativine://rate';\n                        else if (action === 'app_settings') window.location.href = 'nativine://settings';\n                        else if (action === 'share_app') window.location.href = 'nativine://share';\n                        else if (action === 'check_update') window.location.href = 'nativine://update';\n                    }\n                }\n            }\n        }\n    }, true);\n})();", null);
                }

                // Stop SwipeRefresh indicator
                activity.swipeRefreshLayout.setRefreshing(false);

                // Hide the first-load loader
                activity.hideFirstLoadLoaderDelayed();
                super.onPageFinished(view, url);
                return;
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Only mode 1 asks the user; other modes take the superclass default, which cancels the
        // load.
        switch (mode) {
            case 1: {
                // The first-load loader is hidden before the dialog appears.
                activity.hideFirstLoadLoaderDelayed();
                // The handler goes to both listeners, so the load stays paused until the user
                // picks Proceed or Cancel; the cancel listener also receives the view.
                new AlertDialog.Builder(activity)
                        .setTitle("Security warning")
                        .setMessage("The site's security certificate is not trusted. Continue anyway?")
                        .setPositiveButton("Proceed", new SslProceedListener(handler))
                        .setNegativeButton("Cancel", new SslCancelListener(handler, view))
                        .show();
                return;
            }
            default:
                super.onReceivedSslError(view, handler, error);
                return;
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (mode) {
            case 1:
                // When offline, any resource error shows the no-internet screen. When online, only
                // a main-frame error replaces the page with the bundled 404 asset, so failed
                // images or scripts leave the page as it is.
                if (!activity.isNetworkAvailable()) {
                    activity.showNoInternet();
                } else if (request != null && request.isForMainFrame() && view != null) {
                    // Main-frame failure with a connection: show the bundled 404 page
                    view.loadUrl("file:///android_asset/404.html");
                }
                super.onReceivedError(view, request, error);
                return;
            default:
                super.onReceivedError(view, request, error);
                return;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A missing request or URL returns false, so the WebView loads normally.
        if (request == null || request.getUrl() == null) {
            return false;
        }
        String url = request.getUrl().toString();
        if (url == null) {
            return false;
        }
        // Non-default modes load accepted URLs in place and pass everything else to the String
        // overload, which repeats the UrlChecks test before its keyword and scheme handling.
        switch (mode) {
            case DEFAULT_MODE:
                return MainActivity.handleUrlOverride(activity, view, url);
            default:
                if (UrlChecks.shouldLoadInWebView(url)) {
                    if (view != null) {
                        view.loadUrl(url);
                    }
                    return true;
                } else {
                    return shouldOverrideUrlLoading(view, url);
                }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case DEFAULT_MODE:
                // A null URL is left to the WebView in mode 0 instead of being passed on.
                return url == null ? false : MainActivity.handleUrlOverride(activity, view, url);
            default:
                if (url == null) {
                    return false;
                }
                if (UrlChecks.shouldLoadInWebView(url)) {
                    if (view != null) {
                        view.loadUrl(url);
                    }
                    return true;
                }
                // Keyword checks run on the raw URL, case-sensitively and before any scheme
                // parsing, so any rejected URL whose text contains, for example, rate_app is
                // consumed as that action.
                if (url.contains("clear-cache") || url.contains("cache-purge") || url.contains("clear_cache")) {
                    activity.runOnUiThread(new MainActivityTask(activity, 3));
                    return true;
                } else if (url.contains("rate-app") || url.contains("rate_app") || url.contains("rateapp")) {
                    activity.openPlayStore();
                    return true;
                } else if (url.contains("app-settings") || url.contains("app_settings") || url.contains("appsettings") || (url.endsWith("/settings") && !url.contains("nativine.com"))) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package: URI carrying this app's package name makes the system settings
                    // screen open on this app's details page.
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                    return true;
                } else if (url.contains("share-app") || url.contains("share_app") || url.contains("shareapp")) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://app.example/");
                    activity.startActivity(Intent.createChooser(shareIntent, "Share"));
                    return true;
                } else if (url.contains("check-update") || url.contains("check_update") || url.contains("checkupdate")) {
                    return true;
                }

                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // Custom-scheme URLs, such as those the injected click script sets, are dispatched
                // on their host and always return true, and an unknown host does nothing. The
                // cache-purge and settings URLs from that script are already caught by the keyword
                // checks above, so this switch mostly handles rate, share and unknown hosts.
                if (Objects.equals(scheme, "nativine")) {
                    String host = uri.getHost();
                    if (host == null) {
                        host = "";
                    }
                    switch (host) {
                        case "cache-purge":
                            activity.runOnUiThread(new MainActivityTask(activity, 3));
                            break;
                        case "rate":
                            activity.openPlayStore();
                            break;
                        case "settings":
                        case "app-settings": {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri2 = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri2);
                            activity.startActivity(intent);
                            break;
                        }
                        case "share":
                        case "share-app": {
                            String text = uri.getQueryParameter("text");
                            if (text == null) {
                                text = "";
                            }
                            String urlStr = uri.getQueryParameter("url");
                            if (urlStr == null) {
                                urlStr = "";
                            }
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            List<String> parts = new ArrayList<>();
                            if (text.length() > 0) {
                                parts.add(text);
                            }
                            if (urlStr.length() > 0) {
                                parts.add(urlStr);
                            }
                            String shareText = TextUtils.join("\n", parts);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.length() != 0 ? shareText : "https://app.example/");
                            activity.startActivity(Intent.createChooser(shareIntent, "Share"));
                            break;
                        }
                        default:
                            break;
                    }
                    return true;
                }

                // These checks are case-sensitive raw substring and scheme tests; unlike
                // launchExternalUrl, this code does not lowercase the URL.
                boolean isExternal = url.contains("wa.me") ||
                                     url.contains("whatsapp.com") ||
                                     url.contains("t.me") ||
                                     url.contains("telegram.dog") ||
                                     Objects.equals(scheme, "tel") ||
                                     Objects.equals(scheme, "mailto");

                // URLs containing premium in any case, and the external ones above, return true
                // whatever launchExternalUrl returns. All others return its result, so an
                // unclaimed custom scheme returns false and the WebView tries to load it.
                if (url.toLowerCase(Locale.ROOT).contains("premium")) {
                    launchExternalUrl(view, url);
                    return true;
                } else {
                    if (isExternal) {
                        launchExternalUrl(view, url);
                        return true;
                    } else {
                        return launchExternalUrl(view, url);
                    }
                }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            // In mode 1 the page-load task runs and the no-internet screen appears when offline,
            // but the load itself continues; the superclass runs before the opener script is
            // injected. Other modes only call the superclass.
            case 1:
                if (url != null) {
                    activity.runOnUiThread(new PageLoadRunnable(activity));
                }

                if (!activity.isNetworkAvailable()) {
                    activity.showNoInternet();
                }

                super.onPageStarted(view, url, favicon);
                MainActivity.injectOpenerMock(activity, view);
                return;
            default:
                super.onPageStarted(view, url, favicon);
                return;
        }
    }

}
