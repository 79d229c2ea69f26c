/*
 * Every prompt that needs an answer later is parked on the activity: the file-chooser callback,
 * the web permission request, and the geolocation callback with its origin. Each waits there until
 * the activity's result or permission launcher comes back. Window creation and closing are posted
 * to the UI thread together with the mode, so the same code serves the main page and popups.
 */
package webapp;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import app.main.MessageRunnable;
import app.main.WebViewRunnable;

import com.zalvibex.myapp.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Chrome client of the main WebView (mode 1) and of popups (mode 0): load progress, file upload,
 * camera, microphone and location prompts, and popup windows.
 */
public final class WebChromeHandler extends WebChromeClient {
    public final MainActivity activity;
    public final int mode;

    public WebChromeHandler(MainActivity mainActivity, int mode) {
        this.activity = mainActivity;
        this.mode = mode;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        if (this.mode == 1) {
            this.activity.progressBar.setProgress(newProgress);
            // The bar shows while loading and hides once progress reaches 100: at 40 it shows 40,
            // and at 100 it is hidden.
            this.activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        MainActivity mainActivity = this.activity;
        ValueCallback<Uri[]> previous = mainActivity.getFilePathCallback();
        // A chooser still waiting is answered with null, meaning nothing picked, before it is
        // replaced, so the earlier page request does not stay open with no answer.
        if (previous != null) {
            previous.onReceiveValue(null);
        }
        mainActivity.setFilePathCallback(filePathCallback);
        try {
            // Returning true tells WebView that this client will answer the callback, both after a
            // picker result and on the failure path below.
            mainActivity.startActivityForResult(fileChooserParams.createIntent(), mainActivity.getFileChooserRequestCode());
            return true;
        } catch (Exception e) {
            // No picker to start: the page is answered at once, so WebView must not answer it too.
            mainActivity.setFilePathCallback(null);
            filePathCallback.onReceiveValue(null);
            return true;
        }
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        MainActivity mainActivity = this.activity;
        // The request is stored before the launcher starts, because WebView expects each
        // PermissionRequest to be granted or denied at a later point.
        mainActivity.permissionRequest = request;
        List<String> permissions = new ArrayList<>();
        // Only camera and microphone map to Android permissions; any other resource adds nothing,
        // so a request for only other resources launches with an empty array.
        for (String resource : request.getResources()) {
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.CAMERA);
            } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
        }
        mainActivity.getPermissionLauncher().launch(permissions.toArray(new String[0]));
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        MainActivity mainActivity = this.activity;
        // If either fine or coarse location is already granted, the prompt is answered at once;
        // the last argument false stops WebView from remembering the answer, so every later prompt
        // comes back here.
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(origin, true, false);
            return;
        }
        // Otherwise the callback and origin wait on the activity while both location permissions
        // are requested together.
        mainActivity.geolocationCallback = callback;
        mainActivity.geolocationOrigin = origin;
        mainActivity.getLocationPermissionLauncher().launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // resultMsg carries the WebViewTransport for the new window; returning true tells WebView
        // that a window will be supplied through it.
        this.activity.runOnUiThread(new MessageRunnable(this.activity, resultMsg, this.mode));
        return true;
    }

    @Override
    public final void onCloseWindow(WebView window) {
        this.activity.runOnUiThread(new WebViewRunnable(this.activity, window, this.mode));
    }
}
