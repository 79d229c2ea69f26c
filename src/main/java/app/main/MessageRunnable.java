/*
 * Defers a popup-window request to a later run: the constructor stores the activity, the Message
 * and a code, and run passes the activity and Message to MainActivity.createPopupWebView whatever
 * the code holds.
 */
package app.main;

import android.os.Message;

import com.zalvibex.myapp.MainActivity;

public final class MessageRunnable implements Runnable {

    public final int code;

    public final MainActivity activity;
    public final Message message;

    public MessageRunnable(MainActivity activity, Message message, int code) {
        this.code = code;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                MainActivity.createPopupWebView(activity, this.message);
                break;
            default:
                MainActivity.createPopupWebView(activity, this.message);
                break;
        }
    }
}
