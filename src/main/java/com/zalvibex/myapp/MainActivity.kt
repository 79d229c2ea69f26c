/*
 * Hosts the app's single full-screen WebView and everything around it. onCreate styles the system
 * bars, sizes the launch loader, configures the WebView and its JavaScript bridges, then loads the
 * start page or shows the offline screen. Helper classes handle navigation, popups and downloads,
 * calling back into this activity's public fields and companion functions; handleUrlOverride,
 * createPopupWebView and closePopupWebView keep the popupWebViews stack and its container in step.
 * File-chooser, camera and permission results return through stored callbacks and the launchers
 * declared as fields. Google Sign-In outcomes and OAuth deep links reach the page as injected
 * JavaScript or cookies.
 */
package com.zalvibex.myapp

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.toColorInt
import androidx.core.net.toUri
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.ads.AdView

import app.main.BackPressHandler
import app.main.FileDownloadBridge
import webapp.FileDownloadListener
import app.main.JsBridge
import app.main.JsEvalRunnable
import app.main.MainActivityTask
import app.main.MultiTouchBlocker
import app.main.PageMessageBridge
import webapp.PaymentBridge
import app.main.PermissionResultHandler
import webapp.UrlChecks
import app.main.UrlLoadRunnable
import webapp.WebChromeHandler
import app.main.WebNavigationClient
import app.main.WebViewRunnable

import java.io.File
import java.util.Stack

import kotlin.math.pow

class MainActivity : AppCompatActivity() {

    // ===================== VARIABLES =====================
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Stays in front of the page until the first load finishes; hideFirstLoadLoaderDelayed and the
     * 10-second task posted in onCreate act on it.
     */
    lateinit var firstLoadLoader: FrameLayout
    lateinit var popupWebViewContainer: FrameLayout
    /**
     * Open popup WebViews, newest on top. The stack and popupWebViewContainer must change
     * together, as createPopupWebView and closePopupWebView do, so the container hides once the
     * stack is empty.
     */
    val popupWebViews = Stack<WebView>()

    var backPressTime: Long = 0
    var toast: Toast? = null
    /**
     * Set in onCreate before anything loads; hideFirstLoadLoaderDelayed measures elapsed time from
     * it.
     */
    var pageStartTime: Long = 0
    /**
     * Makes hideFirstLoadLoaderDelayed act only on its first call.
     */
    var firstLoadDone = false


    /**
     * Pending WebView file-chooser callback; onActivityResult must answer it exactly once and then
     * clear it.
     */
    var filePathCallback: ValueCallback<Array<Uri>?>? = null
    /**
     * Camera output targets; onSaveInstanceState and onRestoreInstanceState carry them across
     * activity recreation.
     */
    var cameraImageUri: Uri? = null
    var cameraVideoUri: Uri? = null
    /**
     * Request code that onActivityResult matches to treat a result as a file-chooser result.
     */
    val fileChooserRequestCode = 100
    /**
     * Origin and callback are kept while the location permission request is pending, then used by
     * the locationPermissionLauncher result handler.
     */
    @JvmField var geolocationOrigin: String? = null

    @JvmField var geolocationCallback: GeolocationPermissions.Callback? = null

    /**
     * Launchers are registered as field initializers, so registration happens before the activity
     * starts, as the Activity Result API requires. All three share PermissionResultHandler with a
     * different mode number.
     */
    val locationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(),
            PermissionResultHandler(this, 3)
        )

    @JvmField var permissionRequest: PermissionRequest? = null
    val permissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            PermissionResultHandler(this, 4)
        )

    val googleSignInLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            PermissionResultHandler(this, 2)
        )

    /**
     * Minimum time the first-load loader stays visible, counted from pageStartTime.
     */
    val minFirstLoadMillis = 3000L

    companion object {
        /**
         * Index passed to UrlLoadRunnable and WebViewRunnable on some paths; other paths pass 1.
         */
        private const val defaultIndex = 0

        /**
         * Builds a popup WebView for a window-open request and returns it through the
         * WebViewTransport in resultMsg. The transport must hold the new view before sendToTarget,
         * since the message delivers it. The popup copies the main WebView's user agent, so
         * onCreate must already have set webView. It uses the same navigation and chrome classes
         * in mode 0 and is pushed on popupWebViews before the container is shown.
         */
        @JvmStatic fun createPopupWebView(activity: MainActivity, resultMsg: Message?) {
            val popupWebView = WebView(activity)
            popupWebView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )

            val settings = popupWebView.settings
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.setSupportMultipleWindows(true)
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.databaseEnabled = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.userAgentString = activity.webView.settings.userAgentString

            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            cookieManager.setAcceptThirdPartyCookies(popupWebView, true)

            popupWebView.webViewClient = WebNavigationClient(activity, 0)
            popupWebView.webChromeClient = WebChromeHandler(activity, 0)

            val transport = resultMsg?.obj as? WebView.WebViewTransport
            transport?.webView = popupWebView

            resultMsg?.sendToTarget()

            activity.popupWebViews.push(popupWebView)
            activity.popupWebViewContainer.addView(popupWebView)
            activity.popupWebViewContainer.visibility = android.view.View.VISIBLE
        }

        @JvmStatic fun handleUrlOverride(
            activity: MainActivity,
            view: WebView?,
            url: String
        ): Boolean {
            var handled = false

            when {
                url.startsWith("intent://") -> {
                    try {
                        // The BROWSABLE category is added and the component and selector cleared,
                        // so the parsed intent can only reach activities that accept browsable
                        // links rather than a named component.
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                        // The intent's data URI wins over the browser_fallback_url extra. Google
                        // and in-app login pages found this way stay in this WebView instead of
                        // launching another app.
                        val browserFallbackUrl = intent.dataString
                            ?: intent.getStringExtra("browser_fallback_url")

                        if (browserFallbackUrl != null &&
                            (browserFallbackUrl.startsWith("http://") || browserFallbackUrl.startsWith(
                                "https://"
                            ))
                        ) {
                            val uri = Uri.parse(browserFallbackUrl)
                            val host = uri.host?.lowercase() ?: ""

                            // Substring match on the lowercased host, so "accounts.google.com"
                            // matches and so does any host containing "google.com".
                            val isGoogleDomain = host.contains("google.com") ||
                                    host.contains("accounts.youtube.com")
                            val isInAppLogin = UrlChecks.isInAppLoginUrl(browserFallbackUrl)

                            if (isGoogleDomain || isInAppLogin) {
                                view?.let {
                                    activity.runOnUiThread(UrlLoadRunnable(it, browserFallbackUrl, defaultIndex))
                                }
                                return true
                            }
                        }

                        // When no activity resolves, the browser_fallback_url extra is loaded in
                        // the WebView if present; without it nothing is opened, but the URL still
                        // counts as handled.
                        val resolveInfo = activity.packageManager.resolveActivity(intent, 0)
                        if (resolveInfo != null) {
                            activity.startActivity(intent)
                        } else {
                            val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                            if (fallbackUrl != null && view != null) {
                                activity.runOnUiThread(UrlLoadRunnable(view, fallbackUrl, 1))
                            }
                        }

                        val data: Uri? = intent.data
                        // A myapp-scheme target also posts a WebViewRunnable for the current view.
                        if (data != null && data.scheme == "myapp") {
                            activity.runOnUiThread(WebViewRunnable(activity, view, defaultIndex))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    handled = true
                }

                else -> {
                    val uri = Uri.parse(url)
                    when (uri.scheme) {
                        "http", "https" -> {
                            handled = false
                        }

                        else -> {
                            try {
                                val appIntent = Intent(Intent.ACTION_VIEW, uri)
                                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                activity.startActivity(appIntent)
                                // Posted only after startActivity returns; if it throws, the catch
                                // still reports the URL as handled.
                                activity.runOnUiThread(WebViewRunnable(activity, view, 1))
                                handled = true
                            } catch (_: Exception) {
                                handled = true
                            }
                        }
                    }
                }
            }

            return handled
        }

        /**
         * Adds a window.opener stub to a page that has none, so scripts calling opener.postMessage
         * or opener.location do not fail. In views held on popupWebViews, postMessage forwards a
         * JSON message with action popup_post_message through the NativineAndroid bridge.
         * Elsewhere it only logs. Pages that already have an opener are left untouched.
         */
        @JvmStatic fun injectOpenerMock(activity: MainActivity, popupView: WebView?) {
            val mockScript = if (activity.popupWebViews.contains(popupView)) {
                """
(function() {
    try {
        if (window && !window.opener) {
            var mockOpener = {
                postMessage: function(message, targetOrigin) {
                    console.log("Mocked postMessage proxying:", message);
                    if (window.NativineAndroid && typeof window.NativineAndroid.postMessage === 'function') {
                        window.NativineAndroid.postMessage(JSON.stringify({
                            action: "popup_post_message",
                            payload: {
                                message: message,
                                targetOrigin: targetOrigin || "*"
                            }
                        }));
                    }
                },
                location: {
                    get href() { return window.location.href; },
                    set href(val) {
                        window.location.href = val;
                    }
                }
            };
            window.opener = mockOpener;
        }
    } catch(e) {
        console.error("Opener mock error:", e);
    }
})();
                """.trimIndent()
            } else {
                """
(function() {
    try {
        if (window && !window.opener) {
            var mockOpener = {
                postMessage: function(message, targetOrigin) {
                    console.log("Mocked postMessage:", message);
                },
                location: {
                    get href() { return window.location.href; },
                    set href(val) {
                        window.location.href = val;
                    }
                }
            };
            window.opener = mockOpener;
        }
    } catch(e) {
        console.error("Opener mock error:", e);
    }
})();
                """.trimIndent()
            }

            popupView?.evaluateJavascript(mockScript, null)
        }

        /**
         * Shows a toast and sends the same failure to the page through dispatchGoogleSignInError.
         */
        @JvmStatic fun showGoogleSignInUnavailable(activity: MainActivity) {
            Toast.makeText(
                activity,
                "Google Sign-In is not configured for this app.",
                Toast.LENGTH_LONG
            ).show()
            activity.dispatchGoogleSignInError("Google Sign-In Web Client ID not configured")
        }



        /**
         * Picks the unit from floor(log base 1024 of size). For example, 1536 gives log 1.058,
         * floor 1, 1536 / 1024 = 1.50, so "1.50 KB". Zero and negative sizes return "0 MB" before
         * the logarithm is taken.
         */
        @JvmStatic fun formatFileSize(size: Long): String {
            if (size <= 0) return "0 MB"
            val units = arrayOf("B", "KB", "MB", "GB", "TB")
            val digitGroups = kotlin.math.floor(kotlin.math.ln(size.toDouble()) / kotlin.math.ln(1024.0)).toInt()
            return String.format(
                "%.2f %s",
                size / 1024.0.pow(digitGroups.toDouble()),
                units[digitGroups]
            )
        }

        /**
         * Recursive sum of file lengths under a directory. A directory whose listFiles returns
         * null adds 0.
         */
        @JvmStatic fun calculateFileSize(file: File): Long {
            var size: Long = 0
            if (file.isDirectory) {
                file.listFiles()?.forEach { size += calculateFileSize(it) }
            } else {
                size = file.length()
            }
            return size
        }

        /**
         * Computes darkness for the fixed colour white, which is 0, so it returns true unless
         * parsing throws, and the catch also returns true.
         */
        @JvmStatic fun isWhiteColorLight(): Boolean {
            return try {
                val whiteColor = "#FFFFFF".toColorInt()
                val darkness = 1 - (0.299 * Color.red(whiteColor) +
                        0.587 * Color.green(whiteColor) +
                        0.114 * Color.blue(whiteColor)) / 255
                darkness < 0.5
            } catch (_: Exception) {
                true
            }
        }

        /**
         * Darkness is 1 minus perceived luminance, with red, green and blue weighted 0.299, 0.587
         * and 0.114. Pure blue (0, 0, 255) gives 1 - 0.114 = 0.886, so it counts as dark; the
         * cutoff is 0.5.
         */
        fun isColorLight(color: Int): Boolean {
            val darkness = 1 - (0.299 * Color.red(color) +
                    0.587 * Color.green(color) +
                    0.114 * Color.blue(color)) / 255
            return darkness < 0.5
        }

        // Makes a value safe to embed inside a single-quoted JavaScript string literal.
        private fun escapeForJsString(value: String?): String? =
            value?.replace("\\", "\\\\")
                ?.replace("'", "\\'")
                ?.replace("\n", "\\n")
                ?.replace("\r", "\\r")
    }

    /**
     * Removes the popup from the container and stack first, then stops, blanks, clears and
     * destroys it. Destroy comes last because the view must not be used afterwards. A null
     * argument does nothing.
     */
    fun closePopupWebView(popupView: WebView?) {
        if (popupView == null) return
        popupWebViewContainer.removeView(popupView)
        popupWebViews.remove(popupView)
        try {
            popupView.stopLoading()
            popupView.loadUrl("about:blank")
            popupView.clearHistory()
            popupView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (popupWebViews.isEmpty()) {
            popupWebViewContainer.visibility = android.view.View.GONE
        }
    }



    fun handleOAuthIntent(intent: Intent?) {
        val data = intent?.data
        if (data != null && data.scheme == "myapp" && data.host == "oauth") {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            for (param in data.queryParameterNames) {
                val value = data.getQueryParameter(param)
                // A ';' would add cookie attributes, an '=' in the name another cookie
                if (value != null && ';' !in param + value && '=' !in param) {
                    cookieManager.setCookie("https://app.example", "$param=$value; Path=/")
                }
            }
            cookieManager.flush()
            webView.loadUrl("https://app.example/")
        }
    }

    // ===================== WEBVIEW VARIABLES =====================
    lateinit var webView: WebView
    /**
     * Assigned in onCreate from the layout; any method touching these before then throws because
     * they are lateinit.
     */
    lateinit var progressBar: ProgressBar
    lateinit var noInternetLayout: View
    lateinit var retryButton: Button

    // ===================== LIFECYCLE =====================
    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreate(savedInstanceState: Bundle?) {
        // Night mode and the splash screen are set before super.onCreate and setContentView so the
        // first inflation already uses them.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        installSplashScreen()
        // Taken before the layout and WebView setup, so their time counts toward
        // minFirstLoadMillis.
        pageStartTime = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.color.splash_bg_color)
        setContentView(R.layout.activity_main)

        // =========================================================
        // 1. STATUS BAR HANDLING
        // =========================================================

        // 1. System bar color taken from the splash background
        val blueColor = ContextCompat.getColor(this, R.color.splash_bg_color)

        // 2. Status Bar Setup
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // The later block sets the final colours: the transparent values assigned first are
        // overwritten with the splash colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }

// 3. Immersive Mode Handling
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11 (API 30)
            // Lets content draw behind the system bars on Android 11 and later; older versions get
            // the same layout through the legacy flags.
            WindowCompat.setDecorFitsSystemWindows(window, false)
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        }

// 4. Status Bar Color
        window.statusBarColor = android.graphics.Color.TRANSPARENT

// 5. Navigation Bar Setup
        window.navigationBarColor = android.graphics.Color.TRANSPARENT

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.statusBarColor = blueColor
        window.navigationBarColor = blueColor

// 6. Icon Colors Logic
        val isBlueLight = isColorLight(blueColor)

        // The second argument is the mask, so both light-bar bits are set when the colour is light
        // and both cleared when it is dark; with a dark colour, bar icons stay light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowInsetsController = window.insetsController
            if (windowInsetsController != null) {
                val lightBars = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                val appearance = if (isBlueLight) {
                    lightBars
                } else {
                    0
                }
                windowInsetsController.setSystemBarsAppearance(
                    appearance,
                    lightBars
                )
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Pre-Android 11 path edits the existing visibility flags, so the layout flags set
            // earlier are kept. The light navigation bar flag exists only from API 26.
            @Suppress("DEPRECATION")
            var flags = window.decorView.systemUiVisibility

            if (isBlueLight) {
                flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flags = if (isBlueLight) {
                    flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                } else {
                    flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                }
            }
            window.decorView.systemUiVisibility = flags
        }

        webView = findViewById(R.id.webview)
        progressBar = findViewById(R.id.progressBar)
        noInternetLayout = findViewById(R.id.noInternetLayout)
        retryButton = findViewById(R.id.btnRetry)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        firstLoadLoader = findViewById(R.id.firstLoadLoader)
        popupWebViewContainer = findViewById(R.id.popupWebViewContainer)

        val loaderIcon = findViewById<ImageView>(R.id.loaderIcon)
        val splashFullImage = findViewById<android.widget.ImageView>(R.id.splashFullImage)
        val loaderContainer = findViewById<android.view.View>(R.id.loaderIconContainer)

        if (splashFullImage != null) splashFullImage.visibility = android.view.View.GONE
        if (loaderContainer != null) loaderContainer.visibility = android.view.View.VISIBLE

        // 140 dp converted to pixels at the screen density; at density 2.75 this gives 385 px.
        val fixedSizeDp = 140
        val scale = resources.displayMetrics.density
        val fixedSizePixels = (fixedSizeDp * scale).toInt()

        val params = loaderIcon.layoutParams
        params.width = fixedSizePixels
        params.height = fixedSizePixels
        loaderIcon.layoutParams = params

        val loaderVersion = findViewById<ImageView>(R.id.loaderVersion)
        val isBackgroundLight = isColorLight(blueColor)
        // On a dark splash colour the version image is tinted white so it stays visible.
        if (isBackgroundLight) {
            loaderVersion.clearColorFilter()
        } else {
            loaderVersion.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        }

        swipeRefreshLayout.isEnabled = true
        swipeRefreshLayout.setOnRefreshListener {
            webView.reload()
        }

        // Returning true tells SwipeRefreshLayout the child can still scroll up, which blocks the
        // pull-to-refresh gesture. Refresh therefore only starts when the page is at the top and
        // the WebView is enabled.
        swipeRefreshLayout.setOnChildScrollUpCallback { _, _ ->
            if (!webView.isEnabled) {
                true
            } else {
                webView.scrollY > 0
            }
        }

        // Being clickable, the loader consumes touches so the page beneath cannot be tapped while
        // it covers it.
        firstLoadLoader.isClickable = true
        firstLoadLoader.isFocusable = true

        // Resets the root's padding to 0 and returns the insets unconsumed, keeping content edge
        // to edge behind the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.mainRoot)) { v, insets ->
            v.setPadding(0, 0, 0, 0)
            insets
        }

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true

        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadWithOverviewMode = false
        settings.useWideViewPort = false
        settings.setGeolocationEnabled(true)
        settings.setTextZoom(100)
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        settings.cacheMode = WebSettings.LOAD_DEFAULT

        // Strip the WebView markers from the user agent
        val ua = settings.userAgentString ?: ""
        // Removes the "Version/x.y" token and the "wv" marker. For example, "...; wv) ...
        // Version/4.0 Chrome/..." becomes "...) ... Chrome/...". Popups copy this cleaned string.
        val regex = "Version/[0-9.]+\\s?".toRegex()
        var cleanUA = ua.replace(regex, "")
        cleanUA = cleanUA.replace("; wv", "").replace(" wv", "")
        settings.userAgentString = cleanUA

        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        // One PaymentBridge object is exposed under three JavaScript names, so all three share its
        // state.
        val paymentBridge = PaymentBridge(this)
        webView.addJavascriptInterface(paymentBridge, "Payment")
        webView.addJavascriptInterface(paymentBridge, "Android")
        webView.addJavascriptInterface(paymentBridge, "CFBridge")
        webView.addJavascriptInterface(JsBridge(this), "WebToApkInterface")
        webView.addJavascriptInterface(PageMessageBridge(this), "NativineAndroid")
        webView.setOnTouchListener(MultiTouchBlocker())
        webView.addJavascriptInterface(FileDownloadBridge(this), "BlobDownloader")
        webView.setDownloadListener(FileDownloadListener(this))
        webView.webChromeClient = WebChromeHandler(this, 1)
        webView.webViewClient = WebNavigationClient(this, 1)

        // Retry checks connectivity again before reloading; if still offline, it only shows a
        // toast and the offline screen stays.
        retryButton.setOnClickListener {
            if (isNetworkAvailable()) {
                noInternetLayout.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
                webView.visibility = View.VISIBLE
                webView.loadUrl("https://app.example/")
            } else {
                Toast.makeText(this, "Still no internet connection", Toast.LENGTH_SHORT).show()
            }
        }

        if (isNetworkAvailable()) {
            webView.loadUrl("https://app.example/")
        } else {
            showNoInternet()
        }

        onBackPressedDispatcher.addCallback(this, BackPressHandler(this))

        handleOAuthIntent(intent)

        // ===================== ADS (hidden) =====================
        val mAdView = findViewById<AdView>(R.id.adView)
        mAdView.visibility = View.GONE

        // Posted as a fallback 10 seconds after creation, independent of
        // hideFirstLoadLoaderDelayed.
        firstLoadLoader.postDelayed(MainActivityTask(this,0), 10000)
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see it rather than the one that created
        // the activity.
        setIntent(intent)
        handleOAuthIntent(intent)
    }

    /**
     * Keeps the loader for at least minFirstLoadMillis. A load finishing 1200 ms after
     * pageStartTime posts the task after 1800 ms; a load finishing after 4000 ms posts it with 0
     * delay.
     */
    fun hideFirstLoadLoaderDelayed() {
        if (firstLoadDone) return

        firstLoadDone = true

        val elapsed = System.currentTimeMillis() - pageStartTime
        val remaining = (minFirstLoadMillis - elapsed).coerceAtLeast(0)
        firstLoadLoader.postDelayed(MainActivityTask(this,1), remaining)
    }

    public override fun onResume() {
        super.onResume()
    }

    /**
     * The message is escaped for a single-quoted JS string. A null error becomes the text null
     * through the string template. The page's two error callbacks are called if defined, and a
     * googleSignInError event is always dispatched.
     */
    fun dispatchGoogleSignInError(error: String?) {
        val safeError = escapeForJsString(error)
        val injectJS = """
            (function() {
                if (typeof window.onGoogleSignInError === 'function') {
                    window.onGoogleSignInError('$safeError');
                }
                if (typeof window.googleSignInErrorCallback === 'function') {
                    window.googleSignInErrorCallback('$safeError');
                }
                var event = new CustomEvent('googleSignInError', { detail: { error: '$safeError' } });
                document.dispatchEvent(event);
            })();
        """.trimIndent()

        runOnUiThread(JsEvalRunnable(this,injectJS,1))
    }

    /**
     * The token goes to every success hook the page defines, then a googleSignIn event with the
     * token is dispatched.
     */
    fun dispatchGoogleSignInSuccess(idToken: String) {
        val safeToken = escapeForJsString(idToken)
        // No custom login callback name is configured, so this stays null
        val loginPath = "".takeIf { it.isNotEmpty() }
        val injectJS = """
            (function() {
                if (typeof window.handleCredentialResponse === 'function') {
                    window.handleCredentialResponse({ credential: '$safeToken' });
                }
                if (typeof window.onGoogleSignInSuccess === 'function') {
                    window.onGoogleSignInSuccess('$safeToken');
                }
                if (typeof window.googleSignInCallback === 'function') {
                    window.googleSignInCallback('$safeToken');
                }
                ${if (loginPath != null) "if (typeof window.$loginPath === 'function') { window.$loginPath('$safeToken'); }" else ""}
                var event = new CustomEvent('googleSignIn', { detail: { idToken: '$safeToken' } });
                document.dispatchEvent(event);
            })();
        """.trimIndent()

        runOnUiThread(JsEvalRunnable(this,injectJS,0))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keys must match those read in onRestoreInstanceState; a URI that is null is simply not
        // saved.
        cameraImageUri?.let { outState.putParcelable("cameraImageUri", it) }
        cameraVideoUri?.let { outState.putParcelable("cameraVideoUri", it) }
    }

    @Suppress("DEPRECATION")
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // From Android 13 the typed getParcelable overload is used; older versions use the
        // deprecated untyped one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri", Uri::class.java)
            cameraVideoUri = savedInstanceState.getParcelable("cameraVideoUri", Uri::class.java)
        } else {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri")
            cameraVideoUri = savedInstanceState.getParcelable("cameraVideoUri")
        }
    }

    /**
     * Any non-OK result, including cancel, answers the WebView callback with null and clears it,
     * so the page can open the chooser again. On success, clipData (multiple picks) is preferred
     * over the single dataString. An OK result without data passes null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == fileChooserRequestCode) {
            if (resultCode != RESULT_OK) {
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
                return
            }

            if (filePathCallback == null || requestCode != fileChooserRequestCode) return

            var results: Array<Uri>? = null
            if (resultCode == RESULT_OK && data != null) {
                val dataString = data.dataString
                val clipData = data.clipData

                if (clipData != null) {
                    results = Array(clipData.itemCount) { i -> clipData.getItemAt(i).uri }
                } else if (dataString != null) {
                    results = arrayOf(dataString.toUri())
                }
            }
            filePathCallback?.onReceiveValue(results)
            filePathCallback = null
        }
    }

    /**
     * Looks only at the transport type of the active network: Wi-Fi, cellular or Ethernet count,
     * while others such as a Bluetooth-only network return false. It does not check that the
     * network actually reaches the internet.
     */
    fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    fun showNoInternet() {
        webView.visibility = View.GONE
        noInternetLayout.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }

    /**
     * Tries the market: link first and falls back to the web store page when no app handles it.
     */
    fun openPlayStore() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, "market://details?id=$packageName".toUri()))
        } catch (_: android.content.ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=$packageName".toUri()))
        }
    }

    /**
     * The authority is the package name plus ".fileprovider", which must match the provider
     * declared for the app. Read permission is granted on the content URI, and a chooser is always
     * shown. Any exception, such as a file outside the provider's paths or no matching app, ends
     * in a toast.
     */
    fun openDownloadedFile(file: File, mimeType: String) {
        try {
            val fileUri = FileProvider.getUriForFile(this, "${packageName}.fileprovider", file)
            val openIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(fileUri, mimeType)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(Intent.createChooser(openIntent, "Open File"))
        } catch (_: Exception) {
            Toast.makeText(this, "No app found to open this file.", Toast.LENGTH_LONG).show()
        }
    }
}
