/*
 * Shows a long "Download Complete" toast with the given message, then passes the file and its path
 * to MainActivity.openDownloadedFile, in that order.
 */
package app.main;

import android.widget.Toast;

import com.zalvibex.myapp.MainActivity;

import java.io.File;

public final class DownloadToastRunnable implements Runnable {
    public final MainActivity activity;
    public final String message;
    public final File file;
    public final String filePath;

    public DownloadToastRunnable(MainActivity activity, String str, File file, String str2) {
        this.activity = activity;
        this.message = str;
        this.file = file;
        this.filePath = str2;
    }

    @Override
    public final void run() {
        Toast.makeText(this.activity, "Download Complete: " + this.message, Toast.LENGTH_LONG).show();
        this.activity.openDownloadedFile(this.file, this.filePath);
    }
}
