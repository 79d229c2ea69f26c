/*
 * Calls the chrome and view clients installed on the activity's WebView directly, as the WebView
 * would. It then checks the views, started activities, answered prompts and loaded URLs. Popups
 * open through onCreateWindow with a real WebViewTransport message, and picker and permission
 * results come back through receiveResult. The client getters re-read the shadow on every use, so
 * they return whichever client is set at that moment.
 */
package com.zalvibex.myapp

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private val activity = startApp()
    private val chrome get() = shadowOf(activity.webView).webChromeClient
    private val client get() = shadowOf(activity.webView).webViewClient

    /**
     * This mirrors window.open. The transport in message.obj is where the activity hands over its
     * new WebView, and the arguments mean not a dialog and a user gesture. The popup is taken as
     * the container's last child.
     */
    private fun openPopup(): WebView {
        val message = Message.obtain(Handler(Looper.getMainLooper()))
        message.obj = activity.webView.WebViewTransport()
        assertTrue(chrome.onCreateWindow(activity.webView, false, true, message))
        return activity.popupWebViewContainer.getChildAt(activity.popupWebViewContainer.childCount - 1) as WebView
    }

    @Test
    fun progressBarShowsTheLoadUntilItEnds() {
        // Progress below 100 must show the bar at that value, and 100 must hide it.
        chrome.onProgressChanged(activity.webView, 40)
        assertEquals(View.VISIBLE, activity.progressBar.visibility)
        assertEquals(40, activity.progressBar.progress)
        chrome.onProgressChanged(activity.webView, 100)
        assertEquals(View.GONE, activity.progressBar.visibility)
    }

    @Test
    fun fileChooserResultReachesThePage() {
        val picked = mutableListOf<List<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // OK with a data Uri must give the page a one-item list. A cancel must give null even
        // though the intent carries data. Each picker must use request code 100.
        for (result in listOf(Activity.RESULT_OK, Activity.RESULT_CANCELED)) {
            assertTrue(chrome.onShowFileChooser(activity.webView, { picked += it?.toList() }, params))
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(100, started.requestCode)
            shadowOf(activity).receiveResult(started.intent, result, Intent().setData(Uri.parse("content://pics/1")))
        }
        // Several files picked at once all reach the page, also when the picker sets data too
        assertTrue(chrome.onShowFileChooser(activity.webView, { picked += it?.toList() }, params))
        val several = Intent().setData(Uri.parse("content://pics/1"))
        several.clipData = ClipData.newRawUri("", Uri.parse("content://pics/1")).apply { addItem(ClipData.Item(Uri.parse("content://pics/2"))) }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, several)
        assertEquals(listOf(listOf(Uri.parse("content://pics/1")), null, listOf(Uri.parse("content://pics/1"), Uri.parse("content://pics/2"))), picked)
        // With no picker to start, the page is answered at once and the request counts as handled
        shadowOf(activity.application).checkActivities(true)
        assertTrue(chrome.onShowFileChooser(activity.webView, { picked += it?.toList() }, params))
        assertEquals(4, picked.size)
        assertNull(picked.last())
    }

    @Test
    fun cameraMicrophoneAndLocationPromptsAskAndAnswerThePage() {
        // Video and audio capture must map to CAMERA and RECORD_AUDIO in that order, and granting
        // both grants every resource asked.
        val request = FakePermissionRequest(android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE, android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        chrome.onPermissionRequest(request)
        assertArrayEquals(arrayOf(CAMERA, RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        activity.answerPermissions(CAMERA to true, RECORD_AUDIO to true)
        assertEquals(request.getResources().toList(), request.granted)

        val located = mutableListOf<Boolean>()
        chrome.onGeolocationPermissionsShowPrompt("https://app.example") { origin, allow, _ -> if (origin == "https://app.example") located += allow }
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // Fine location alone is enough to allow. Once coarse is granted to the app, the second
        // prompt must be answered at once, since no answer is fed back before the check.
        activity.answerPermissions(ACCESS_FINE_LOCATION to true, ACCESS_COARSE_LOCATION to false)
        shadowOf(activity.application).grantPermissions(ACCESS_COARSE_LOCATION)
        chrome.onGeolocationPermissionsShowPrompt("https://app.example") { _, allow, _ -> located += allow }
        assertEquals(listOf(true, true), located)
    }

    @Test
    fun windowOpenAddsAPopupWithTheOpenerShimAndCloseRemovesIt() {
        val popup = openPopup()
        assertEquals(View.VISIBLE, activity.popupWebViewContainer.visibility)
        // A finished popup page must have the opener shim injected, recognised by the
        // popup_post_message action it posts.
        shadowOf(popup).webViewClient.onPageFinished(popup, "https://app.example/popup")
        assertTrue(shadowOf(popup).lastEvaluatedJavascript.contains("popup_post_message"))
        shadowOf(popup).webChromeClient.onCloseWindow(popup)
        assertEquals(0, activity.popupWebViewContainer.childCount)
        assertEquals(View.GONE, activity.popupWebViewContainer.visibility)
    }

    @Test
    fun urlRuleKeepsOwnAndSignInPagesAndSendsOthersOut() {
        val view = activity.webView
        // Own pages and these sign-in URLs load inside the WebView, and the override still returns
        // true.
        for (url in listOf("https://app.example/account", "https://accounts.google.com/signin", "https://id.example.net/oauth/authorize")) {
            assertTrue(client.shouldOverrideUrlLoading(view, url))
            assertEquals(url, shadowOf(view).lastLoadedUrl)
        }
        // Messaging, phone and mail links must start an activity whose data is the same URL.
        for (url in listOf("https://wa.me/123", "tel:123", "mailto:a@b.example")) {
            assertTrue(client.shouldOverrideUrlLoading(view, url))
            assertEquals(Uri.parse(url), shadowOf(activity).nextStartedActivity.data)
        }
        // An unknown scheme is left to the WebView by returning false.
        assertFalse(client.shouldOverrideUrlLoading(view, "unknown-scheme://x"))
        // An intent URL with S.browser_fallback_url must load its percent-decoded fallback in the
        // WebView and start nothing.
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Fexample.org%2Fscan;end"))
        assertEquals("https://example.org/scan", shadowOf(view).lastLoadedUrl)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun sslDialogProceedsOrCancelsToTheErrorPage() {
        val calls = mutableListOf<String>()
        val handler = object : SslErrorHandler() {
            override fun proceed() { calls += "proceed" }
            override fun cancel() { calls += "cancel" }
        }
        // Positive must proceed and negative must cancel. Idling runs the work posted after the
        // click, and the cancel must leave the bundled 404 page loaded.
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            client.onReceivedSslError(activity.webView, handler, null)
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("proceed", "cancel"), calls)
        assertEquals("file:///android_asset/404.html", shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun backClosesPopupsThenGoesBackThenExitsOnSecondPress() {
        val popup = openPopup()
        // Back acts in this order: the top popup's history first, then closing that popup, then
        // the main history. Only after that does it ask for a second press, which finishes the
        // activity.
        shadowOf(popup).setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(popup).goBackInvocations)
        shadowOf(popup).setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.popupWebViews.isEmpty())

        shadowOf(activity.webView).setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        shadowOf(activity.webView).setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageStartShowsNoInternetOfflineAndThePageOnline() {
        // setOnline flips the default network's active flag, and the page-start check must follow
        // it by swapping the no-internet layout and the WebView.
        setOnline(false)
        client.onPageStarted(activity.webView, "https://app.example/", null)
        assertEquals(View.VISIBLE, activity.noInternetLayout.visibility)
        assertEquals(View.GONE, activity.webView.visibility)
        setOnline(true)
        client.onPageStarted(activity.webView, "https://app.example/", null)
        assertEquals(View.GONE, activity.noInternetLayout.visibility)
        assertEquals(View.VISIBLE, activity.webView.visibility)
    }
}
