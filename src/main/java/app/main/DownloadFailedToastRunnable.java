package app.main;

import android.widget.Toast;

import com.zalvibex.myapp.MainActivity;

/**
 * Tells the user that saving a download failed, with the exception's message.
 */
public final class DownloadFailedToastRunnable implements Runnable {
    public final MainActivity activity;
    public final Exception exception;

    public DownloadFailedToastRunnable(MainActivity mainActivity, Exception exception) {
        this.activity = mainActivity;
        this.exception = exception;
    }

    @Override
    public final void run() {
        // Long toast, as it carries the exception text, e.g. "Download failed: Invalid file name:
        // ../x"; a null message shows as "null".
        Toast.makeText(this.activity, "Download failed: " + this.exception.getMessage(), Toast.LENGTH_LONG).show();
    }
}
