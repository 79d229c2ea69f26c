/*
 * Exposed to page JavaScript, it takes a file as Base64 text, writes it into the public Downloads
 * folder, asks the media scanner to index it, and reports success or failure through toast
 * runnables. Bridge calls arrive off the UI thread, which is why both outcomes are posted with
 * runOnUiThread.
 */
package app.main;

import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.zalvibex.myapp.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileDownloadBridge {
    public final MainActivity activity;

    public FileDownloadBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void onDataReceived(final String base64Data, final String mimeType, final String filename) {
        Intrinsics.checkNotNullParameter(base64Data, "base64Data");
        Intrinsics.checkNotNullParameter(mimeType, "mimetype");
        Intrinsics.checkNotNullParameter(filename, "filename");

        MainActivity activity = this.activity;
        try {
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(downloadsDir, filename);
            // Canonical paths resolve ".." and symbolic links, so a filename such as "../x" ends
            // up outside Downloads and fails the prefix test below.
            String basePath = downloadsDir.getCanonicalPath();
            String targetPath = file.getCanonicalPath();
            // Appending the separator stops a sibling such as "Downloads2/x" from matching the
            // "Downloads" prefix.
            if (!targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                throw new IOException("Invalid file name: " + filename);
            }
            try (FileOutputStream stream = new FileOutputStream(file)) {
                stream.write(bytes);
            }
            // Indexing the file with its MIME type lets other apps see it without waiting for a
            // rescan.
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
            activity.runOnUiThread(new DownloadToastRunnable(activity, filename, file, mimeType));
        } catch (Exception e) {
            // Any failure, including malformed Base64 or a rejected filename, ends in the failure
            // toast and is not thrown back to the page.
            activity.runOnUiThread(new DownloadFailedToastRunnable(activity, e));
        }
    }
}
