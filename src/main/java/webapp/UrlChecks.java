package webapp;

import android.net.Uri;

import java.util.Locale;

/**
 * Which http(s) pages stay inside the app: the app's own site and sign-in pages. Their links are
 * neither sent to other apps nor taken for native actions.
 */
public final class UrlChecks {
    private static final String SITE_HOST = "app.example";

    private UrlChecks() {
    }

    public static boolean shouldLoadInWebView(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Other schemes and host-less URLs never stay in the app.
        if (!("http".equals(scheme) || "https".equals(scheme)) || host == null) {
            return false;
        }
        // ROOT locale keeps case folding the same for every device language, Turkish included.
        host = host.toLowerCase(Locale.ROOT);
        if (host.equals(SITE_HOST) || host.endsWith("." + SITE_HOST) || host.equals("accounts.google.com")) {
            return true;
        }
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.ROOT);
        // Any host passes when its path names a sign-in step, e.g. /oauth/authorize or
        // /user/login.
        return path.contains("oauth") || path.contains("login") || path.contains("signin") || path.contains("sign-in");
    }

    public static boolean isInAppLoginUrl(String url) {
        return shouldLoadInWebView(url);
    }
}
