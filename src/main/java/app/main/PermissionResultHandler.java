/*
 * Serves as one callback for several activity-result launchers and as a Task listener, with
 * requestCode choosing how the result object is read. Code 2 turns a Google sign-in activity
 * result into an ID token or an error message for MainActivity. Code 3 answers a pending WebView
 * geolocation prompt from a permission map, and any other code answers a pending WebView
 * PermissionRequest. Each permission branch reads the pending request stored on MainActivity and
 * then clears it, so a result that arrives with nothing pending is ignored. onComplete posts
 * MainActivityTask type 4 to tell the page about sign-out.
 */
package app.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.zalvibex.myapp.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * T is not checked. onActivityResult casts the object to ActivityResult or Map depending on
 * requestCode, so pairing a code with the wrong launcher throws ClassCastException.
 */
public final class PermissionResultHandler<T> implements ActivityResultCallback<T>, OnCompleteListener<Void> {
    public final MainActivity activity;
    /**
     * Only 2 and 3 have their own branches; every other value uses the permission-request branch.
     */
    public final int requestCode;

    public PermissionResultHandler(MainActivity mainActivity, int i6) {
        this.requestCode = i6;
        this.activity = mainActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        int i6 = this.requestCode;
        MainActivity mainActivity = this.activity;
        String str = null;
        switch (i6) {
            case 2:
                ActivityResult outcome = (ActivityResult) obj;
                // Any code but RESULT_OK is reported as cancelled or failed.
                if (outcome.getResultCode() == Activity.RESULT_OK) {
                    // Fallback status used when the intent has no data, or has no account and no
                    // status extra.
                    Status status = Status.RESULT_INTERNAL_ERROR;
                    Intent data = outcome.getData();
                    GoogleSignInResult signInResult;
                    if (data == null) {
                        signInResult = new GoogleSignInResult(null, status);
                    } else {
                        // Extras are read directly by key. If an account extra is present, the
                        // result counts as success whatever the status extra says.
                        Status statusExtra = data.getParcelableExtra("googleSignInStatus");
                        GoogleSignInAccount accountExtra = data.getParcelableExtra("googleSignInAccount");
                        if (accountExtra == null) {
                            signInResult = new GoogleSignInResult(null, statusExtra != null ? statusExtra : status);
                        } else {
                            signInResult = new GoogleSignInResult(accountExtra, Status.RESULT_SUCCESS);
                        }
                    }
                    Status resultStatus = signInResult.getStatus();
                    GoogleSignInAccount account;
                    Task<GoogleSignInAccount> task;
                    // Codes at or below zero count as success, but only if an account is present.
                    // Example: with no data, the status is RESULT_INTERNAL_ERROR, so the task
                    // holds a plain ApiException and the first catch below reports its status
                    // code.
                    if (resultStatus.getStatusCode() <= 0 && (account = signInResult.getSignInAccount()) != null) {
                        task = Tasks.forResult(account);
                    } else {
                        // A status with a resolution becomes ResolvableApiException,
                        // otherwise a plain ApiException.
                        ApiException exception = resultStatus.hasResolution() ? new ResolvableApiException(resultStatus) : new ApiException(resultStatus);
                        task = Tasks.forException(exception);
                    }
                    try {
                        // getResult(ApiException.class) rethrows a stored ApiException as is,
                        // including the resolvable subclass, so the first catch sees its status
                        // code.
                        GoogleSignInAccount signedIn = task.getResult(ApiException.class);
                        if (signedIn != null) {
                            str = signedIn.getIdToken();
                        }
                        // A signed-in account whose ID token is null is still reported as an error.
                        if (str != null) {
                            mainActivity.dispatchGoogleSignInSuccess(str);
                        } else {
                            mainActivity.dispatchGoogleSignInError("ID Token is null");
                        }
                    } catch (ApiException e) {
                        mainActivity.dispatchGoogleSignInError("Google sign-in failed: " + e.getStatusCode() + " (" + e.getMessage() + ")");
                    } catch (Exception e) {
                        // Catches any other exception thrown while reading the result or
                        // dispatching it.
                        mainActivity.dispatchGoogleSignInError("Google sign-in error: " + e.getMessage());
                    }
                } else {
                    // Example: for RESULT_CANCELED the message ends with "(result code: 0)".
                    mainActivity.dispatchGoogleSignInError("Sign-in cancelled or failed (result code: " + outcome.getResultCode() + ")");
                }
                return;
            case 3:
                Map map = (Map) obj;
                Boolean bool = (Boolean) map.get("android.permission.ACCESS_FINE_LOCATION");
                // A missing or null map entry counts as denied.
                boolean booleanValue = bool != null ? bool.booleanValue() : false;
                Boolean bool2 = (Boolean) map.get("android.permission.ACCESS_COARSE_LOCATION");
                boolean booleanValue2 = bool2 != null ? bool2.booleanValue() : false;
                GeolocationPermissions.Callback callback = mainActivity.geolocationCallback;
                if (callback != null) {
                    // Location is allowed if fine or coarse access was granted. The false third
                    // argument tells WebView not to remember the choice.
                    callback.invoke(mainActivity.geolocationOrigin, booleanValue || booleanValue2, false);
                    // Cleared after answering, so the callback is invoked at most once.
                    mainActivity.geolocationOrigin = null;
                    mainActivity.geolocationCallback = null;
                    return;
                }
                return;
            default:
                Map map2 = (Map) obj;
                PermissionRequest permissionRequest = mainActivity.permissionRequest;
                if (permissionRequest != null) {
                    ArrayList arrayList = new ArrayList();
                    // Audio and video capture are kept only if the matching permission was just
                    // granted in the map or is already held; any other resource is kept as is.
                    // Example: if AUDIO_CAPTURE and VIDEO_CAPTURE are requested and only CAMERA is
                    // granted, the result is a grant of VIDEO_CAPTURE alone.
                    String[] resources = permissionRequest.getResources();
                    Intrinsics.checkNotNullParameter(resources, "array");
                    Iterator<String> resourceIterator = Arrays.asList(resources).iterator();
                    while (resourceIterator.hasNext()) {
                        String str2 = resourceIterator.next();
                        if (Intrinsics.areEqual(str2, "android.webkit.resource.AUDIO_CAPTURE")) {
                            if (Intrinsics.areEqual(map2.get("android.permission.RECORD_AUDIO"), Boolean.TRUE) || ContextCompat.checkSelfPermission(mainActivity, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                                arrayList.add(str2);
                            }
                        } else if (Intrinsics.areEqual(str2, "android.webkit.resource.VIDEO_CAPTURE")) {
                            if (Intrinsics.areEqual(map2.get("android.permission.CAMERA"), Boolean.TRUE) || ContextCompat.checkSelfPermission(mainActivity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                                arrayList.add(str2);
                            }
                        } else {
                            Intrinsics.checkNotNull(str2);
                            arrayList.add(str2);
                        }
                    }
                    // Partial grants are allowed; deny is used only when no resource survives the
                    // filter.
                    if (!arrayList.isEmpty()) {
                        permissionRequest.grant((String[]) arrayList.toArray(new String[0]));
                    } else {
                        permissionRequest.deny();
                    }
                    // Cleared so a later result cannot answer the same request twice.
                    mainActivity.permissionRequest = null;
                    return;
                }
                return;
        }
    }

    @Override
    public final void onComplete(Task<Void> task) {
        Intrinsics.checkNotNullParameter(task, "it");
        // The task's outcome is not inspected, so success and failure both post type 4 to the UI
        // thread, where the WebView calls run.
        this.activity.runOnUiThread(new MainActivityTask(this.activity, 4));
    }
}
