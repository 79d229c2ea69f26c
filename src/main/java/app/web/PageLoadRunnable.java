package app.web;

import android.view.View;

import com.zalvibex.myapp.MainActivity;

/**
 * Run at each page start and finish of the main WebView: while the network is there, the page is
 * brought back into view; offline the no-internet screen stays.
 */
public final class PageLoadRunnable implements Runnable {
    public final MainActivity activity;

    public PageLoadRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        // This only ever brings the page back; offline, the views stay as they are and the
        // no-internet screen keeps showing.
        if (mainActivity.isNetworkAvailable()) {
            mainActivity.noInternetLayout.setVisibility(View.GONE);
            mainActivity.webView.setVisibility(View.VISIBLE);
        }
    }
}
