/*
 * Bundles MainActivity's deferred actions into one Runnable, so the same class can be posted to
 * the UI thread, run on a new Thread or used as an animation end action. Some types chain. Type 1
 * fades the first-load loader and ends with type 2, which hides the loader and restyles the window
 * and system bars. Type 3 opens the cache bottom sheet, whose confirm button leads to type 5,
 * which deletes cache folders and then posts type 6 to reload. Type 4 notifies the page of Google
 * sign-out. Any type above 9 loads a fixed portal URL.
 */
package app.main;

import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.zalvibex.myapp.MainActivity;
import com.zalvibex.myapp.R;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

// Runs one of several MainActivity actions, selected by type.
public final class MainActivityTask implements Runnable {
    /**
     * Values 0 to 9 have their own cases; any other value falls to default.
     */
    public final int type;
    public final MainActivity activity;

    public MainActivityTask(MainActivity mainActivity, int i6) {
        this.type = i6;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int i6 = this.type;
        MainActivity mainActivity = this.activity;
        switch (i6) {
            case 0:
                // Type 7 makes the same call; JsBridge posts 7.
                mainActivity.hideFirstLoadLoaderDelayed();
                return;
            case 1:
                View view = mainActivity.firstLoadLoader;
                if (view != null) {
                    // Fades out over 400 ms. Type 2 runs as the end action, so the view becomes
                    // GONE only after the fade finishes.
                    view.animate().alpha(0.0f).setDuration(400).withEndAction(new MainActivityTask(mainActivity, 2)).start();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("firstLoadLoader");
                    throw null;
                }
            case 2:
                View view2 = mainActivity.firstLoadLoader;
                if (view2 != null) {
                    view2.setVisibility(View.GONE);
                    try {
                        TypedValue typedValue = new TypedValue();
                        // A resourceId of 0 means the theme attribute did not resolve to a
                        // resource, such as an inline color value, so white is used instead.
                        mainActivity.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
                        if (typedValue.resourceId != 0) {
                            mainActivity.getWindow().setBackgroundDrawableResource(typedValue.resourceId);
                        } else {
                            mainActivity.getWindow().setBackgroundDrawableResource(android.R.color.white);
                        }
                    } catch (Exception unused) {
                        mainActivity.getWindow().setBackgroundDrawableResource(android.R.color.white);
                    }
                    // From API 30, setDecorFitsSystemWindows(false) lets content draw behind the
                    // bars. Older releases get the legacy layout flags OR-ed into the current
                    // flags, so flags already set are kept.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        mainActivity.getWindow().setDecorFitsSystemWindows(false);
                    } else {
                        int systemUiVisibility = mainActivity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                        mainActivity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
                    }
                    try {
                        // Each bar color has its own try, so a failure in one does not skip the
                        // other.
                        mainActivity.getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
                    } catch (Exception unused2) {
                    }
                    try {
                        mainActivity.getWindow().setNavigationBarColor(Color.parseColor("#FFFFFF"));
                    } catch (Exception unused3) {
                    }
                    // Contrast enforcement exists from API 29. Turning it off stops the system
                    // from drawing a scrim behind the white bars.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            mainActivity.getWindow().setStatusBarContrastEnforced(false);
                            mainActivity.getWindow().setNavigationBarContrastEnforced(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Read again because the legacy branch above may have changed the flags.
                    int systemUiVisibility2 = mainActivity.getWindow().getDecorView().getSystemUiVisibility();
                    // If white counts as light, the flag for dark status-bar icons is set;
                    // otherwise it is cleared. The navigation-bar flag follows the same rule, but
                    // only from API 26.
                    int flags = MainActivity.isWhiteColorLight() ? systemUiVisibility2 | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : systemUiVisibility2 & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        flags = MainActivity.isWhiteColorLight() ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    }
                    mainActivity.getWindow().getDecorView().setSystemUiVisibility(flags);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("firstLoadLoader");
                throw null;
            case 3:
                try {
                    BottomSheetDialog sheet = new BottomSheetDialog(mainActivity);
                    View inflate = mainActivity.getLayoutInflater().inflate(R.layout.layout_bottom_sheet_cache, null);
                    sheet.setContentView(inflate);
                    sheet.setOnShowListener(new BottomSheetShowListener(sheet));
                    try {
                        TextView textView = inflate.findViewById(R.id.tvCacheSize);
                        if (textView != null) {
                            // Stays "0 MB" if any size lookup throws.
                            String str = "0 MB";
                            try {
                                File cacheDir = mainActivity.getCacheDir();
                                Intrinsics.checkNotNullExpressionValue(cacheDir, "getCacheDir(...)");
                                // Adds the internal cache, then the external and code caches when
                                // present, before formatting.
                                long calculateFileSize = MainActivity.calculateFileSize(cacheDir);
                                File externalCacheDir = mainActivity.getExternalCacheDir();
                                if (externalCacheDir != null) {
                                    calculateFileSize += MainActivity.calculateFileSize(externalCacheDir);
                                }
                                File codeCacheDir = mainActivity.getCodeCacheDir();
                                if (codeCacheDir != null) {
                                    calculateFileSize += MainActivity.calculateFileSize(codeCacheDir);
                                }
                                str = MainActivity.formatFileSize(calculateFileSize);
                            } catch (Exception unused5) {
                            }
                            textView.setText("Current Cache: ".concat(str));
                        }
                        MaterialButton materialButton = inflate.findViewById(R.id.btnCancel);
                        MaterialButton materialButton2 = inflate.findViewById(R.id.btnConfirm);
                        if (materialButton != null) {
                            // Cancel only dismisses the sheet; confirm runs the clearing through
                            // CacheConfirmClickListener.
                            materialButton.setOnClickListener(new DialogDismissListener(sheet));
                        }
                        if (materialButton2 != null) {
                            materialButton2.setOnClickListener(new CacheConfirmClickListener(mainActivity, sheet));
                        }
                        sheet.show();
                        return;
                    } catch (Exception e6) {
                        e6.printStackTrace();
                        Toast.makeText(mainActivity, "Error clearing cache", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e7) {
                    e7.printStackTrace();
                    Toast.makeText(mainActivity, "Error clearing cache", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 4:
                WebView webView = mainActivity.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // The page handler is called only if it is defined, so pages without it raise no
                // script error. The event below is dispatched either way.
                webView.evaluateJavascript("if (typeof window.onGoogleSignOutSuccess === 'function') { window.onGoogleSignOutSuccess(); }", null);
                WebView webView2 = mainActivity.webView;
                if (webView2 != null) {
                    webView2.evaluateJavascript("document.dispatchEvent(new CustomEvent('googleSignOut'));", null);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            case 5:
                try {
                    File cacheDir2 = mainActivity.getCacheDir();
                    Intrinsics.checkNotNullExpressionValue(cacheDir2, "getCacheDir(...)");
                    // Deletes each folder with its contents and ignores the boolean result. This
                    // runs on the thread that CacheConfirmClickListener starts.
                    FilesKt.deleteRecursively(cacheDir2);
                    File externalCacheDir2 = mainActivity.getExternalCacheDir();
                    if (externalCacheDir2 != null) {
                        FilesKt.deleteRecursively(externalCacheDir2);
                    }
                    File codeCacheDir2 = mainActivity.getCodeCacheDir();
                    if (codeCacheDir2 != null) {
                        FilesKt.deleteRecursively(codeCacheDir2);
                    }
                } catch (Exception e8) {
                    e8.printStackTrace();
                }
                // Runs even if deletion threw, so the page always reloads. Reload and toast must
                // run on the UI thread.
                mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 6));
                return;
            case 6:
                WebView webView3 = mainActivity.webView;
                if (webView3 != null) {
                    webView3.reload();
                    Toast.makeText(mainActivity, "App cache cleared successfully!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            case 7:
                mainActivity.hideFirstLoadLoaderDelayed();
                return;
            case 8:
                MainActivity.showGoogleSignInUnavailable(mainActivity);
                return;
            case 9:
                // Only a null check on the activity; nothing else happens.
                mainActivity.getClass();
                return;
            default:
                WebView webView4 = mainActivity.webView;
                if (webView4 != null) {
                    // Reached for any type above 9.
                    webView4.loadUrl("https://portal.example/");
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
        }
    }
}
