/*
 * Opens a finished download once DownloadManager reports completion. It looks for fileName in the
 * public Downloads folder and hands it to MainActivity.openDownloadedFile with mimeType.
 */
package com.zalvibex.myapp

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Environment

import java.io.File

class DownloadCompleteReceiver(
    private val activity: MainActivity,
    private val fileName: String,
    private val mimeType: String?,
    private val downloadId: Long
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // The default of -1 makes a missing extra mismatch. Broadcasts for other downloads leave
        // this receiver registered; a match always unregisters it, even if opening fails.
        if (intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return
        try {
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val file = File(downloadsDir, fileName)
            activity.openDownloadedFile(file, mimeType!!)
        } catch (_: Exception) {}
        activity.unregisterReceiver(this)
    }
}
