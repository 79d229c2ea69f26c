package app.main;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Content callback of a shown app-open ad: marks it showing, and once it is gone (dismissed or
 * failed to show) drops it and loads the next one.
 */
public final class AppOpenAdContentCallback extends FullScreenContentCallback {
    /**
     * Cleared and set only by this callback's methods, so the manager sees the ad as showing
     * exactly from show until it is gone.
     */
    public final AppOpenAdManager manager;
    public final Activity activity;

    public AppOpenAdContentCallback(AppOpenAdManager appOpenAdManager, Activity activity) {
        this.manager = appOpenAdManager;
        this.activity = activity;
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        this.manager.isAdShowing = true;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        AppOpenAdManager appOpenAdManager = this.manager;
        // Dropped before loadAd, so a shown ad is never offered again and the next load starts
        // from an empty slot.
        appOpenAdManager.ad = null;
        appOpenAdManager.isAdShowing = false;
        appOpenAdManager.loadAd(this.activity);
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        // A failed show counts as a dismissal, so the next ad is still requested.
        onAdDismissedFullScreenContent();
    }
}
