/*
 * Loads full-screen app-open ads and shows them when the app process comes to the foreground. The
 * constructor registers the instance for both per-activity callbacks and the process lifecycle.
 * The activity callbacks keep currentActivity up to date, and the process onStart shows the ad in
 * that activity. loadAd starts a request whose AdLoadCallback writes ad, isLoading and loadTime
 * back into the public fields. Show events go to an AppOpenAdContentCallback built with this
 * manager and the activity.
 */
package app.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.zalvibex.myapp.R;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

/**
 * Tracks the latest started or resumed activity and shows a loaded app-open ad from lifecycle
 * callback onStart when one is fresh.
 */
public final class AppOpenAdManager implements DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Set by AdLoadCallback on a successful load; null until the first load succeeds.
     */
    public AppOpenAd ad;
    public Activity currentActivity;
    /**
     * Only read here; onStart skips showing while it is true.
     */
    public boolean isAdShowing;
    /**
     * True from the moment loadAd sends a request until AdLoadCallback reports success or failure.
     * While true, further loadAd calls do nothing.
     */
    public boolean isLoading;
    /**
     * Nothing in this class sets it, but while it is true onStart never shows an ad.
     */
    public boolean isSuppressed;
    /**
     * Epoch milliseconds of the last successful load; zero before any load.
     */
    public long loadTime;

    public AppOpenAdManager(Application application) {
        Intrinsics.checkNotNullParameter(application, "myApplication");
        // Registering in the constructor tracks activities from creation onward, so callers need
        // no further wiring.
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    // Loads a new ad unless one is loading or a loaded ad is still under four hours old.
    public final void loadAd(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (!this.isLoading) {
            // 14400000 ms is 4 × 60 × 60 × 1000. Example: for an ad loaded three hours ago, the
            // difference is 10800000, so no request is sent. At four hours or more, a new load
            // replaces it.
            if (this.ad == null || new Date().getTime() - this.loadTime >= 14400000) {
                this.isLoading = true;
                AdRequest build = new AdRequest.Builder().build();
                Intrinsics.checkNotNullExpressionValue(build, "build(...)");
                // The ad unit id comes from a string resource. The callback holds this manager so
                // it can update the fields above.
                AppOpenAd.load(context, context.getString(R.string.app_open_ad_unit_id), build, new AdLoadCallback(this));
            }
        }
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
        Activity activity = this.currentActivity;
        // A stale ad is skipped here but not reloaded. Only a later loadAd call replaces it.
        if (activity != null && !this.isAdShowing && this.ad != null && new Date().getTime() - this.loadTime < 14400000 && !this.isSuppressed) {
            // The ad field is read again and null-checked before both setting the callback and
            // showing.
            AppOpenAd appOpenAd2 = this.ad;
            if (appOpenAd2 != null) {
                appOpenAd2.setFullScreenContentCallback(new AppOpenAdContentCallback(this, activity));
            }
            AppOpenAd appOpenAd3 = this.ad;
            if (appOpenAd3 != null) {
                appOpenAd3.show(activity);
            }
        }
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Any activity being destroyed clears the field, even if it is not the stored one. onStart
        // then shows nothing until another activity starts or resumes.
        this.currentActivity = null;
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.currentActivity = activity;
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(bundle, "outState");
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Both started and resumed overwrite the field, so the most recent of either event wins.
        this.currentActivity = activity;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }
}
