/*
 * Checks both download paths against the shadowed DownloadManager and a real folder under target.
 * A network URL must be enqueued once and, after its completion broadcast, opened through the
 * FileProvider. A blob URL must only produce the in-page fetch script. Base64 sent to
 * BlobDownloader must land in Downloads and be opened, while a name that climbs out with ".." must
 * fail with a toast and write nothing.
 */
package com.zalvibex.myapp

import android.app.DownloadManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.util.Base64
import app.main.FileDownloadBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly started activity.
     */
    private val activity = startApp()
    private val downloads = File("target/device-storage").absoluteFile.let {
        // As on a device, the public folders lie in the external storage that the FileProvider's path
        // names; one folder for every test, as FileProvider keeps the roots that it has read
        ShadowEnvironment.setExternalStorageDirectory(it.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(it.toPath())
        File(it, Environment.DIRECTORY_DOWNLOADS)
    }

    /**
     * The started intent wraps the viewing intent in EXTRA_INTENT; its data is the URI handed to
     * the viewer.
     */
    private fun openedUri() = shadowOf(activity).nextStartedActivity
        .getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.data.toString()

    @Test
    fun httpDownloadIsEnqueuedAndOpenedWhenComplete() {
        shadowOf(activity.webView).downloadListener.onDownloadStart(
            "https://app.example/files/report.pdf", "agent", "attachment; filename=report.pdf", "application/pdf", 10
        )
        val manager = shadowOf(activity.getSystemService(DownloadManager::class.java))
        assertEquals(1, manager.requestCount)
        assertEquals("https://app.example/files/report.pdf", shadowOf(manager.getRequest(0)).uri.toString())
        val id = shadowOf(manager.getRequest(0)).id
        // The broadcast carries the id read back from the shadowed request, as the system would
        // send it on completion; idling the main looper delivers it to the registered receiver.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
        // The URI is built from the FileProvider authority and the "downloads" path name, so the
        // viewer receives a content URI rather than a file path.
        assertEquals("content://com.zalvibex.myapp.fileprovider/downloads/report.pdf", openedUri())
    }

    @Test
    fun blobDownloadIsReadByThePage() {
        shadowOf(activity.webView).downloadListener.onDownloadStart("blob:https://app.example/1f2e", "agent", "", "text/csv", 10)
        // The blob URL appears in the script JSON-quoted, with each slash escaped as \/ by
        // JSONObject.quote.
        assertTrue(activity.lastScript.contains("xhr.open('GET', \"blob:https:\\/\\/app.example\\/1f2e\""))
        assertTrue(activity.lastScript.contains("BlobDownloader.onDataReceived("))
    }

    @Test
    fun pageDataIsSavedUnderDownloadsAndOpenedButNotOutsideIt() {
        val bridge = shadowOf(activity.webView).getJavascriptInterface("BlobDownloader") as FileDownloadBridge
        // NO_WRAP gives a single line of base64, in the same form as the part after the comma that
        // the page script sends.
        val data = Base64.encodeToString("a,b".toByteArray(), Base64.NO_WRAP)
        bridge.onDataReceived(data, "text/csv", "table.csv")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("a,b", File(downloads, "table.csv").readText())
        assertEquals("Download Complete: table.csv", ShadowToast.getTextOfLatestToast())
        assertEquals("content://com.zalvibex.myapp.fileprovider/downloads/table.csv", openedUri())

        // "../x" would resolve to the parent of Downloads; the save is refused, the exception's
        // message shows in the failure toast, and no file appears there.
        bridge.onDataReceived(data, "text/csv", "../x")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Download failed: Invalid file name: ../x", ShadowToast.getTextOfLatestToast())
        assertFalse(File(downloads.parentFile, "x").exists())
    }
}
