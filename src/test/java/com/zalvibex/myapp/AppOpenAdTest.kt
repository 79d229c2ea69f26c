/*
 * Runs the app-open ad flow on the manager that MyApplication created, under Robolectric. A
 * request is counted by its "Failed to load" line under the manager's log tag, which the tests
 * expect once per load. A loaded ad is handed in through AdLoadCallback, and a return to the
 * foreground is made by moving the process lifecycle state.
 */
package com.zalvibex.myapp

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.main.AdLoadCallback
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppOpenAdTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    /**
     * This is the instance MyApplication.onCreate built and started loading, so one request
     * already exists before any test step.
     */
    private val manager = app.appOpenAdManager
    private val ad = TestAd()

    /** An ad handed in as the ads SDK would hand in one that it loaded. */
    class TestAd : AppOpenAd() {
        var callback: FullScreenContentCallback? = null
        var shownOn: Activity? = null
        override fun setFullScreenContentCallback(callback: FullScreenContentCallback) { this.callback = callback }
        // show records the activity and fires the callback the manager set, as the SDK does, so
        // isAdShowing is set through AppOpenAdContentCallback.
        override fun show(activity: Activity) { shownOn = activity; callback!!.onAdShowedFullScreenContent() }
    }

    private fun requests() = ShadowLog.getLogsForTag("AppOpenAdManager").count { it.msg.startsWith("Failed to load") }

    private fun backgroundAndForeground() {
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Dropping to CREATED and then going to RESUMED fires the process's stop and start events,
        // which is how a return to the foreground looks.
        process.currentState = Lifecycle.State.CREATED
        process.currentState = Lifecycle.State.RESUMED
    }

    @Test
    fun startRequestsAnAdAndAFailedRequestAllowsTheNext() {
        assertEquals(1, requests())
        // The failed first load has cleared isLoading, which is what lets this second loadAd send
        // a new request.
        assertFalse(manager.isLoading)
        manager.loadAd(app)
        assertEquals(2, requests())
    }

    @Test
    fun loadedAdShowsInTheForegroundAndIsReplacedWhenDismissed() {
        val activity = startApp()
        AdLoadCallback(manager).onAdLoaded(ad)
        backgroundAndForeground()
        assertSame(activity, ad.shownOn)
        assertTrue(manager.isAdShowing)
        ad.callback!!.onAdDismissedFullScreenContent()
        assertNull(manager.ad)
        assertFalse(manager.isAdShowing)
        // The count goes from 1 to 2 because dismissing clears the ad and calls loadAd again.
        assertEquals(2, requests())
    }

    @Test
    fun adOlderThanFourHoursIsNotShown() {
        startApp()
        AdLoadCallback(manager).onAdLoaded(ad)
        // Moving loadTime back four hours makes the ad count as too old at the next foreground, so
        // show is never called.
        manager.loadTime -= 4 * 60 * 60 * 1000
        backgroundAndForeground()
        assertNull(ad.shownOn)
    }
}
