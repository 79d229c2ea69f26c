/*
 * Drives MainActivity's timed and page-facing behaviour through Robolectric's paused main looper,
 * where idleFor advances the clock and runs the work that falls due. The tests cover the
 * first-load loader's shortest and longest display times, pull-to-refresh ending when the page
 * finishes, and the scripts injected after a page finishes. The click script is run in Rhino
 * against a minimal document and window written in the test. Also covered are main-frame errors,
 * the OAuth return that sets cookies, and the Google sign-in bridge reporting that it is not set
 * up.
 */
package com.zalvibex.myapp

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.main.JsBridge
import app.main.PageMessageBridge
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
import org.mozilla.javascript.Context
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FirstCommitJobsTest {
    /**
     * Runs every main-looper task that falls due within the given milliseconds, moving
     * Robolectric's clock forward by that much.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun loaderStaysAtLeastThreeSecondsAfterStartWhenThePageIsReadyAtOnce() {
        val activity = startApp()
        assertEquals(View.VISIBLE, activity.firstLoadLoader.visibility)
        // Setting pageStartTime to now makes the page ready at the moment it starts, so any
        // remaining wait comes only from the time since startup.
        activity.pageStartTime = System.currentTimeMillis()
        (shadowOf(activity.webView).getJavascriptInterface("WebToApkInterface") as JsBridge).splashScreenJsTrigger()
        // With the trigger at about 0 ms, the loader is still up at 2900 ms and gone by 3500 ms,
        // so it hides about three seconds after start.
        idleFor(2900)
        assertEquals(View.VISIBLE, activity.firstLoadLoader.visibility)
        idleFor(600)
        assertEquals(View.GONE, activity.firstLoadLoader.visibility)
    }

    @Test
    fun loaderGoesAfterTenSecondsWithoutAPage() {
        val activity = startApp()
        // With no page ready, the loader is still shown at 9900 ms and gone by 13500 ms, so its
        // hide falls after the ten-second mark.
        idleFor(9900)
        assertEquals(View.VISIBLE, activity.firstLoadLoader.visibility)
        idleFor(3600)
        assertEquals(View.GONE, activity.firstLoadLoader.visibility)
    }

    @Test
    fun pullToRefreshReloadsUntilThePageFinishes() {
        val activity = startApp()
        val layout = activity.swipeRefreshLayout
        // A pull ends in the spinner's animation, which calls the listener once drawn: here it is called directly
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Refreshing is set by hand before calling the listener, as a real pull would leave it;
        // mListener is private, so it is read by reflection.
        layout.isRefreshing = true
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh reloads the WebView once, and the client's onPageFinished then turns the
        // spinner off.
        assertEquals(1, shadowOf(activity.webView).reloadInvocations)
        shadowOf(activity.webView).webViewClient.onPageFinished(activity.webView, "https://app.example/")
        assertFalse(layout.isRefreshing)
    }

    @Test
    fun finishedPageGetsViewportClickAndOpenerScripts() {
        val activity = startApp()
        val scripts = mutableListOf<String>()
        // This WebView subclass records scripts instead of running them, so the injections from
        // onPageFinished can be read afterwards.
        val page = object : WebView(activity) {
            override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) { scripts += script }
        }
        shadowOf(activity.webView).webViewClient.onPageFinished(page, "https://app.example/")
        // One finished page must receive all three: a viewport meta that turns off user scaling,
        // the click script that maps link text to actions, and the window.opener replacement.
        for (part in listOf("user-scalable=no", "action = 'clear_cache'", "window.opener = mockOpener")) {
            assertTrue(part, scripts.any { it.contains(part) })
        }
        // The click script runs against a page that has one hash link with the given text
        val click = scripts.first { it.contains("action = 'clear_cache'") }
        // Optimization level -1 runs Rhino in interpreted mode, so the script is not compiled into
        // classes.
        fun sentOnClick(text: String): Any? = Context.enter().run {
            optimizationLevel = -1
            try {
                // The script registers its click handler on this document; the simulated click
                // gives it a '#' link with the given text, and anything it posts through
                // window.Android ends up in sent.
                evaluateString(initStandardObjects(), """
                    var sent = null, onClick, document = { addEventListener: function(type, f) { onClick = f; } };
                    var window = { Android: { postMessage: function(m) { sent = m; } } };
                    $click
                    var link = { getAttribute: function() { return '#'; }, textContent: ${JSONObject.quote(text)} };
                    onClick({ target: { closest: function() { return link; } }, preventDefault: function() {} });
                    sent
                """, "page", 1, null)
            } finally {
                Context.exit()
            }
        }
        // The text "App settings" produces an app_settings message, an action that
        // MessageDispatchRunnable handles; "Account settings" matches no action, so nothing is
        // posted.
        assertEquals("""{"action":"app_settings"}""", sentOnClick("App settings"))
        assertNull(sentOnClick("Account settings"))
    }

    @Test
    fun mainFrameErrorsShowTheErrorPageOrNoInternet() {
        val activity = startApp()
        val client = shadowOf(activity.webView).webViewClient
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        fun request(mainFrame: Boolean) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://app.example/page")
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A failed subresource request is ignored, so the last loaded URL stays the site root.
        client.onReceivedError(activity.webView, request(false), error)
        assertEquals("https://app.example/", shadowOf(activity.webView).lastLoadedUrl)
        // A main-frame error while online loads the bundled 404 page from assets; the same error
        // while offline shows the no-internet layout instead.
        client.onReceivedError(activity.webView, request(true), error)
        assertEquals("file:///android_asset/404.html", shadowOf(activity.webView).lastLoadedUrl)
        setOnline(false)
        client.onReceivedError(activity.webView, request(true), error)
        assertEquals(View.VISIBLE, activity.noInternetLayout.visibility)
    }

    @Test
    fun oauthReturnSetsCookiesAndLoadsTheSite() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("myapp://oauth?token=t1&user=ann"))).setup()
        val cookies = CookieManager.getInstance()
        assertTrue(cookies.getCookie("https://app.example").split("; ").containsAll(listOf("token=t1", "user=ann")))
        controller.get().webView.loadUrl("https://app.example/account")
        // A later return reaches the running activity through newIntent and replaces token with
        // t2.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("myapp://oauth?token=t2")))
        assertTrue(cookies.getCookie("https://app.example").contains("token=t2"))
        // A value that would add cookie attributes is not set
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("myapp://oauth?token=t3%3B%20Domain%3Dexample")))
        assertFalse(cookies.getCookie("https://app.example").contains("t3"))
        // After the returns the site root is loaded again, even though /account was loaded in
        // between.
        assertEquals("https://app.example/", shadowOf(controller.get().webView).lastLoadedUrl)
    }

    @Test
    fun googleSignInFromThePageReportsItIsNotConfigured() {
        val activity = startApp()
        val bridge = shadowOf(activity.webView).getJavascriptInterface("NativineAndroid") as PageMessageBridge
        for (signIn in listOf(bridge::googleSignIn, bridge::signInWithGoogle)) {
            // The empty script resets lastScript before each call, so the check sees only what
            // that sign-in call ran.
            activity.webView.evaluateJavascript("", null)
            signIn()
            assertEquals("Google Sign-In is not configured for this app.", ShadowToast.getTextOfLatestToast())
            // Both googleSignIn and signInWithGoogle show the toast and call the page's
            // onGoogleSignInError with the same message.
            assertTrue(activity.lastScript.contains("onGoogleSignInError('Google Sign-In Web Client ID not configured')"))
        }
        activity.webView.evaluateJavascript("", null)
        bridge.googleSignOut()
        // Sign-out runs no script and shows no toast, so there are two toasts in all, one for each
        // sign-in call.
        assertEquals("", activity.lastScript)
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
