/*
 * Shared helpers for the Robolectric tests: starting the activity, switching connectivity, reading
 * the last script, answering permission prompts, and a fake permission request that records its
 * answer.
 */
package com.zalvibex.myapp

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.webkit.PermissionRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * setup() takes the activity through its lifecycle up to resumed, so the WebView and its clients
 * exist on return.
 */
fun startApp(intent: Intent? = null): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

fun setOnline(online: Boolean) = shadowOf(
    RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
).setDefaultNetworkActive(online)

/**
 * Returns empty rather than null when no script was evaluated, so callers can use contains
 * directly.
 */
val MainActivity.lastScript: String get() = shadowOf(webView).lastEvaluatedJavascript ?: ""

/** Answers the permission prompt that the activity started, as the system does. */
fun MainActivity.answerPermissions(vararg answers: Pair<String, Boolean>) = shadowOf(this).receiveResult(
    shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, answers.map { it.first }.toTypedArray())
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers.map { if (it.second) 0 else -1 }.toIntArray())
)

/**
 * The origin is fixed. grant keeps the granted resources in order and deny sets a flag, so tests
 * can read back how the activity answered.
 */
class FakePermissionRequest(private vararg val asked: String) : PermissionRequest() {
    var granted: List<String>? = null
    var denied = false
    override fun getOrigin(): Uri = Uri.parse("https://app.example/")
    override fun getResources() = arrayOf(*asked)
    override fun grant(resources: Array<String>) { granted = resources.toList() }
    override fun deny() { denied = true }
}
