package androidx.core.content.res;

import android.widget.Toast;

import com.zalvibex.myapp.MainActivity;

/**
 * Tells the user that saving a download failed (type 4), with the exception's message.
 */
public final class a_2 implements Runnable {
    public final MainActivity activity;
    public final int type;
    public final Exception exception;

    public a_2(MainActivity mainActivity, int i6, Exception exc) {
        this.activity = mainActivity;
        this.type = i6;
        this.exception = exc;
    }

    @Override
    public final void run() {
        Toast.makeText(this.activity, "Download failed: " + this.exception.getMessage(), Toast.LENGTH_LONG).show();
    }
}
