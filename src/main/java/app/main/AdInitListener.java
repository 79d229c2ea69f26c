/*
 * Receives the ads SDK's initialization-complete callback and ignores the status, so finishing
 * initialization triggers nothing further here.
 */
package app.main;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

// Ads Init Listener
public final class AdInitListener implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        // Ads initialized
    }
}
