/*
 * Network downloads are sent with the WebView's own cookies and user agent, so the server sees the
 * page's session. Each enqueued download gets its own completion receiver, built from that
 * download's name, type and id. blob: URLs exist only inside the page that made them, so the page
 * has to read them itself.
 */
package webapp;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.zalvibex.myapp.DownloadCompleteReceiver;
import com.zalvibex.myapp.MainActivity;

import org.json.JSONObject;

/**
 * Downloads started by the main WebView. blob: and data: URLs are read by the page itself and
 * handed to the BlobDownloader interface as base64; other URLs go to DownloadManager, and the
 * file is opened when its download completes.
 */
public final class FileDownloadListener implements DownloadListener {
    public final MainActivity activity;

    public FileDownloadListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        MainActivity mainActivity = this.activity;
        // guessFileName takes the name from Content-Disposition when it has one, otherwise from
        // the URL and MIME type; the same name is the notification title and the file name under
        // Downloads.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        if (url.startsWith("blob:") || url.startsWith("data:")) {
            // JSONObject.quote turns the URL, type and name into escaped JavaScript string
            // literals. Splitting the data URL at its first comma keeps only the base64 body,
            // since base64 has no commas.
            mainActivity.webView.evaluateJavascript("(function() {\n"
                    + "    var xhr = new XMLHttpRequest();\n"
                    + "    xhr.open('GET', " + JSONObject.quote(url) + ", true);\n"
                    + "    xhr.responseType = 'blob';\n"
                    + "    xhr.onload = function() {\n"
                    + "        var reader = new FileReader();\n"
                    + "        reader.onloadend = function() {\n"
                    + "            BlobDownloader.onDataReceived(reader.result.split(',')[1], "
                    + JSONObject.quote(mimeType) + ", " + JSONObject.quote(fileName) + ");\n"
                    + "        };\n"
                    + "        reader.readAsDataURL(xhr.response);\n"
                    + "    };\n"
                    + "    xhr.send();\n"
                    + "})();", null);
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        // Copying the cookie for this exact URL and the page's user agent lets the system
        // downloader fetch files that need the signed-in session.
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // The id returned by enqueue goes to the receiver, and completion broadcasts carry it in
        // EXTRA_DOWNLOAD_ID, which is how a completion is tied to this request.
        long downloadId = ((DownloadManager) mainActivity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(mainActivity, "Downloading " + fileName, Toast.LENGTH_SHORT).show();

        DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(mainActivity, fileName, mimeType, downloadId);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Android 13 added the exported/not-exported flag to registerReceiver; the completion
        // broadcast is sent by the system download service, and this registration marks the
        // receiver exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mainActivity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mainActivity.registerReceiver(receiver, filter);
        }
    }
}
