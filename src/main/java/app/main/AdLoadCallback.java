/*
 * Receives the outcome of an app-open ad load and writes it into the AppOpenAdManager passed to
 * the constructor, which later reads those fields to show the ad or to decide whether to load
 * again.
 */
package app.main;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class AdLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    public final AppOpenAdManager manager;

    public AdLoadCallback(AppOpenAdManager appOpenAdManager) {
        this.manager = appOpenAdManager;
    }

    @Override
    public final void onAdLoaded(AppOpenAd appOpenAd) {
        Intrinsics.checkNotNullParameter(appOpenAd, "ad");
        AppOpenAdManager appOpenAdManager = this.manager;
        appOpenAdManager.ad = appOpenAd;
        // Clearing isLoading lets loadAd send another request. loadTime is epoch milliseconds,
        // which the manager compares against its four-hour limit.
        appOpenAdManager.isLoading = false;
        appOpenAdManager.loadTime = new Date().getTime();
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
        // On failure only isLoading is reset. ad and loadTime keep their earlier values, so an ad
        // loaded before stays usable.
        this.manager.isLoading = false;
        Log.e("AppOpenAdManager", "Failed to load: " + loadAdError.getMessage());
    }
}
