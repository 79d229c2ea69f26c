package app.main;

import android.content.Intent;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.ads.qo1;
import com.zalvibex.myapp.MainActivity;

import java.util.ArrayList;
import java.util.Map;

import apierrors.ResolvableStatusException;
import apierrors.StatusException;
import apis.ApiDescriptor;
import auth.AuthApi;
import callbacks.ValueHandler;
import callbacks.ValueListener;
import results.ActivityOutcome;
import results.ResultCallback;
import runtime.Checks;
import signin.SignInResult;
import tasks.CompleteListener;
import tasks.PendingTask;

/**
 * Handles results selected by requestCode: 2 is the sign-in activity result, 3 the location
 * permission map, anything else WebView media permissions.
 */
public final class PermissionResultHandler implements ValueListener, ValueHandler, ResultCallback, CompleteListener {
    public final MainActivity activity;
    public final int requestCode;

    public PermissionResultHandler(MainActivity mainActivity, int i6) {
        this.requestCode = i6;
        this.activity = mainActivity;
    }

    @Override
    public final void onResult(Object obj) {
        int i6 = this.requestCode;
        MainActivity mainActivity = this.activity;
        String str = null;
        switch (i6) {
            case 2:
                ActivityOutcome outcome = (ActivityOutcome) obj;
                int i7 = MainActivity.defaultIndex;
                // -1 is Activity.RESULT_OK; any other code is reported as cancelled or failed.
                if (outcome.resultCode == -1) {
                    ApiDescriptor signInApi = AuthApi.SIGN_IN_API;
                    Status status = Status.C;
                    Intent data = outcome.data;
                    SignInResult signInResult;
                    // Without result data the default status is used and no account.
                    if (data == null) {
                        signInResult = new SignInResult(null, status);
                    } else {
                        Status statusExtra = (Status) data.getParcelableExtra("googleSignInStatus");
                        GoogleSignInAccount accountExtra = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
                        // An account extra means success; otherwise the status extra, or the
                        // default status when that is missing.
                        if (accountExtra == null) {
                            signInResult = new SignInResult(null, statusExtra != null ? statusExtra : status);
                        } else {
                            signInResult = new SignInResult(accountExtra, Status.A);
                        }
                    }
                    Status resultStatus = signInResult.status;
                    GoogleSignInAccount account;
                    PendingTask task;
                    // Success needs a non-positive status code and an account; anything else turns
                    // into a failed task.
                    if (resultStatus.w <= 0 && (account = signInResult.account) != null) {
                        task = new PendingTask();
                        task.setResult(account);
                    } else {
                        // A status carrying the field y becomes ResolvableStatusException,
                        // otherwise a plain StatusException.
                        StatusException exception = resultStatus.y != null ? new ResolvableStatusException(resultStatus) : new StatusException(resultStatus);
                        task = new PendingTask();
                        task.setException(exception);
                    }
                    try {
                        // Lets the checked StatusException below be caught.
                        if (false) {
                            throw (StatusException) null;
                        }
                        // getResult on the failed task throws, so errors are reported through the
                        // catches below.
                        GoogleSignInAccount signedIn = (GoogleSignInAccount) task.getResult();
                        if (signedIn != null) {
                            str = signedIn.x;
                        }
                        // A signed-in account whose field x is null is still reported as an error.
                        if (str != null) {
                            mainActivity.handleGoogleIdToken(str);
                        } else {
                            mainActivity.dispatchGoogleSignInError("ID Token is null");
                        }
                    } catch (StatusException e) {
                        mainActivity.dispatchGoogleSignInError("Google sign-in failed: " + e.status.w + " (" + e.getMessage() + ")");
                    } catch (Exception e) {
                        mainActivity.dispatchGoogleSignInError("Google sign-in error: " + e.getMessage());
                    }
                } else {
                    mainActivity.dispatchGoogleSignInError("Sign-in cancelled or failed (result code: " + outcome.resultCode + ")");
                }
                return;
            case 3:
                Map map = (Map) obj;
                int i8 = MainActivity.defaultIndex;
                Boolean bool = (Boolean) map.get("android.permission.ACCESS_FINE_LOCATION");
                // A missing entry counts as denied.
                boolean booleanValue = bool != null ? bool.booleanValue() : false;
                Boolean bool2 = (Boolean) map.get("android.permission.ACCESS_COARSE_LOCATION");
                boolean booleanValue2 = bool2 != null ? bool2.booleanValue() : false;
                GeolocationPermissions.Callback callback = mainActivity.geolocationCallback;
                if (callback != null) {
                    // Either fine or coarse grant allows geolocation; the choice is not retained.
                    // The callback and origin are then cleared so each is answered once.
                    callback.invoke(mainActivity.lastUrl, booleanValue || booleanValue2, false);
                    mainActivity.lastUrl = null;
                    mainActivity.geolocationCallback = null;
                    return;
                }
                return;
            default:
                Map map2 = (Map) obj;
                PermissionRequest permissionRequest = mainActivity.permissionRequest;
                if (permissionRequest != null) {
                    ArrayList arrayList = new ArrayList();
                    String[] resources = permissionRequest.getResources();
                    Checks.checkParameter(resources, "array");
                    // Walks each resource the page asked for.
                    qo1 resourceIterator = new qo1(resources);
                    while (resourceIterator.hasNext()) {
                        String str2 = (String) resourceIterator.next();
                        if (Checks.areEqual(str2, "android.webkit.resource.AUDIO_CAPTURE")) {
                            // Audio is granted when just granted in this result or already held by
                            // the app.
                            if (Checks.areEqual(map2.get("android.permission.RECORD_AUDIO"), Boolean.TRUE) || ContextCompat.checkSelfPermission(mainActivity, "android.permission.RECORD_AUDIO") == 0) {
                                arrayList.add(str2);
                            }
                        } else if (Checks.areEqual(str2, "android.webkit.resource.VIDEO_CAPTURE")) {
                            if (Checks.areEqual(map2.get("android.permission.CAMERA"), Boolean.TRUE) || ContextCompat.checkSelfPermission(mainActivity, "android.permission.CAMERA") == 0) {
                                arrayList.add(str2);
                            }
                        } else {
                            // Resources other than audio and video capture are granted unchanged.
                            Checks.checkNotNull(str2);
                            arrayList.add(str2);
                        }
                    }
                    // An empty list denies the whole request.
                    if (!arrayList.isEmpty()) {
                        permissionRequest.grant((String[]) arrayList.toArray(new String[0]));
                    } else {
                        permissionRequest.deny();
                    }
                    // Cleared so the request is answered only once.
                    mainActivity.permissionRequest = null;
                    return;
                }
                return;
        }
    }

    @Override
    public final void onSignOutComplete(PendingTask task) {
        int i6 = MainActivity.defaultIndex;
        Checks.checkParameter(task, "it");
        // Sign-out JavaScript events must run on the UI thread, so task 4 is posted there.
        this.activity.runOnUiThread(new MainActivityTask(this.activity, 4));
    }
}
