/*
 * Drives the bridge that the main WebView exposes as NativineAndroid, posting action messages to
 * it as page script would. Each test then reads the outcome from Robolectric shadows: the cache
 * sheet with its size and buttons, the activities started, toasts, and the script evaluated back
 * into the page.
 */
package com.zalvibex.myapp

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import app.main.PageMessageBridge
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import webapp.PaymentBridge
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PageMessageTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly set-up
     * activity and bridge.
     */
    private val activity = startApp()
    private val nativine = shadowOf(activity.webView).getJavascriptInterface("NativineAndroid") as PageMessageBridge

    private fun openCacheSheet(): BottomSheetDialog {
        nativine.postMessage("""{"action":"clear_cache"}""")
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    @Test
    fun clearCacheShowsTheSizeAndClearsOrCancels() {
        // 3 * 1024 * 1024 = 3,145,728 bytes, which is 3.0 when divided by 1024 twice, the figure
        // the size text must start with.
        val cached = File(activity.cacheDir, "page.bin").apply { writeBytes(ByteArray(3 * 1024 * 1024)) }
        var sheet = openCacheSheet()
        assertTrue(sheet.isShowing)
        assertTrue(sheet.findViewById<TextView>(R.id.tvCacheSize)!!.text.startsWith("Current Cache: 3.0"))
        sheet.findViewById<TextView>(R.id.btnCancel)!!.performClick()
        assertFalse(sheet.isShowing)
        assertTrue(cached.exists())

        sheet = openCacheSheet()
        sheet.findViewById<TextView>(R.id.btnConfirm)!!.performClick()
        assertFalse(sheet.isShowing)
        // The toast may not be there when the click returns, so the test idles the main looper and
        // polls up to 200 times at 10 ms, about two seconds.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast() != null) break
            Thread.sleep(10)
        }
        assertEquals("App cache cleared successfully!", ShadowToast.getTextOfLatestToast())
        assertFalse(cached.exists())
        assertEquals(1, shadowOf(activity.webView).reloadInvocations)
    }

    @Test
    fun actionsDoWhatTheirUrlsDo() {
        val started = shadowOf(activity)
        nativine.postMessage("""{"action":"rate_app"}""")
        assertEquals("market://details?id=com.zalvibex.myapp", started.nextStartedActivity.dataString)
        // A bare action name, not JSON, must also open this app's details screen in Settings.
        nativine.postMessage("app_settings")
        val settings = started.nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.zalvibex.myapp", settings.dataString)
        (shadowOf(activity.webView).getJavascriptInterface("Android") as PaymentBridge)
            .postMessage("""{"action":"share_app","payload":{"text":"Try it","url":"https://app.example/x"}}""")
        // Sharing must start a chooser whose EXTRA_INTENT carries the text and the URL joined by a
        // newline.
        val share = started.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Try it\nhttps://app.example/x", share.getStringExtra(Intent.EXTRA_TEXT))
        // An update check, truncated JSON and an unknown action must each start no activity and
        // show no dialog.
        nativine.postMessage("""{"action":"check_update"}""")
        nativine.postMessage("""{"action":"clear_cache""")
        nativine.postMessage("""{"action":"unknown"}""")
        assertNull(started.nextStartedActivity)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun popupMessageReachesTheMainPage() {
        nativine.postMessage("""{"action":"popup_post_message","payload":{"message":{"token":"t1"},"targetOrigin":"https://app.example"}}""")
        // The popup's message and target origin become the two arguments of window.postMessage,
        // with slashes escaped as the JSON encoding writes them.
        assertEquals("""window.postMessage.apply(window, [{"token":"t1"},"https:\/\/app.example"]);""", activity.lastScript)
    }
}
