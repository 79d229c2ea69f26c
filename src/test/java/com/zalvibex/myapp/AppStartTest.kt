/*
 * Starts MainActivity under Robolectric and checks its first state: the WebView settings, a user
 * agent without the WebView markers, all six page interfaces, a touch listener that takes
 * multi-touch, and the load of the site root. The second test presses retry with the network off
 * and then on.
 */
package com.zalvibex.myapp

import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsThroughMyApplicationAndLoadsTheSite() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        val activity = startApp()
        val settings = activity.webView.settings
        assertTrue(settings.javaScriptEnabled && settings.domStorageEnabled)
        // "; wv" and "Version/" mark an Android WebView user agent; without them the page sees the
        // string of an ordinary browser.
        assertFalse(settings.userAgentString.contains("; wv") || settings.userAgentString.contains("Version/"))
        val web = shadowOf(activity.webView)
        for (name in listOf("Payment", "Android", "CFBridge", "WebToApkInterface", "NativineAndroid", "BlobDownloader")) {
            assertNotNull(name, web.getJavascriptInterface(name))
        }
        val pointers = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        // A two-pointer move, as in a pinch, is consumed (true), while a one-finger down is passed
        // on (false), so taps and scrolling still reach the page.
        val pinch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, pointers, Array(2) { MotionEvent.PointerCoords() }, 0, 0, 1f, 1f, 0, 0, 0, 0)
        val touch = shadowOf(activity.webView).onTouchListener
        assertTrue(touch.onTouch(activity.webView, pinch))
        assertFalse(touch.onTouch(activity.webView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)))
        assertEquals("https://app.example/", web.lastLoadedUrl)
    }

    @Test
    fun offlineStartShowsNoInternetAndRetryWaitsForTheNetwork() {
        // Going offline before startup makes the no-internet layout the first screen and leaves
        // the WebView with no URL loaded.
        setOnline(false)
        val activity = startApp()
        assertEquals(View.VISIBLE, activity.noInternetLayout.visibility)
        assertEquals(View.GONE, activity.webView.visibility)
        // Offline, retry only shows a toast and loads nothing; online, it hides the layout and
        // loads the site root.
        activity.retryButton.performClick()
        assertEquals("Still no internet connection", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity.webView).lastLoadedUrl)
        setOnline(true)
        activity.retryButton.performClick()
        assertEquals(View.GONE, activity.noInternetLayout.visibility)
        assertEquals("https://app.example/", shadowOf(activity.webView).lastLoadedUrl)
    }
}
