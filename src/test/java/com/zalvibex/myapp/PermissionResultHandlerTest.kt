/*
 * Checks how the activity handles results from permission prompts and the sign-in screen. Each
 * test starts a flow, feeds back a result through answerPermissions or receiveResult, and inspects
 * the stored WebView callback, the permission request or the page script.
 */
package com.zalvibex.myapp

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Intent
import android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE
import android.webkit.PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID
import android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionResultHandlerTest {
    @Test
    fun locationResultAnswersTheStoredCallbackOnce() {
        val activity = startApp()
        val answers = mutableListOf<Pair<String, Boolean>>()
        // In the first round only coarse location is granted, which must still allow the origin.
        // The second round returns no answers and must deny it.
        for ((origin, answer) in listOf("https://a.example" to arrayOf(ACCESS_COARSE_LOCATION to true), "https://b.example" to arrayOf())) {
            activity.geolocationCallback = android.webkit.GeolocationPermissions.Callback { o, allow, _ -> answers += o to allow }
            activity.geolocationOrigin = origin
            activity.locationPermissionLauncher.launch(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION))
            activity.answerPermissions(*answer)
            // Clearing the callback and the origin after the answer means each stored callback is
            // answered only once.
            assertNull(activity.geolocationCallback)
            assertNull(activity.geolocationOrigin)
        }
        assertEquals(listOf("https://a.example" to true, "https://b.example" to false), answers)
    }

    @Test
    fun mediaResultGrantsWhatIsAllowedAndDeniesWhenNothingIsLeft() {
        val activity = startApp()
        // Microphone is already granted to the app, so audio capture must be granted even though
        // the prompt answers false. Protected media needs no runtime permission; video is dropped
        // because camera is denied.
        shadowOf(activity.application).grantPermissions(RECORD_AUDIO)
        val chrome = shadowOf(activity.webView).webChromeClient
        val request = FakePermissionRequest(RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE, RESOURCE_PROTECTED_MEDIA_ID)
        chrome.onPermissionRequest(request)
        activity.answerPermissions(CAMERA to false, RECORD_AUDIO to false)
        assertEquals(listOf(RESOURCE_AUDIO_CAPTURE, RESOURCE_PROTECTED_MEDIA_ID), request.granted)
        assertNull(activity.permissionRequest)

        // When the camera denial leaves nothing to grant, the whole request must be denied.
        val videoOnly = FakePermissionRequest(RESOURCE_VIDEO_CAPTURE)
        chrome.onPermissionRequest(videoOnly)
        activity.answerPermissions(CAMERA to false)
        assertTrue(videoOnly.denied)
    }

    @Test
    fun signInResultReportsCancelAndFailureToThePage() {
        val activity = startApp()
        for ((code, message) in listOf(
            Activity.RESULT_CANCELED to "Sign-in cancelled or failed (result code: 0)",
            Activity.RESULT_OK to "Google sign-in failed: 8 ("
        )) {
            activity.googleSignInLauncher.launch(Intent("sign-in"))
            // The result intent is null. A cancel and an OK without data each give their own
            // message, and only the start of that message is matched.
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, code, null)
            assertTrue(activity.lastScript, activity.lastScript.contains(message))
        }
    }
}
