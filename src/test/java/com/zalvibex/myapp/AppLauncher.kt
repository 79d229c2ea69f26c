package com.zalvibex.myapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in Robolectric, its host here: prints the first screen and the URL that the
 * WebView loads, and saves a picture of the screen to target/first-screen.png. Not a test: run it
 * with `mvn test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        // setup() runs create, start and resume, so the screen is the one a user first sees.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.window.decorView
        println("WebView loads: " + shadowOf(activity.webView).lastLoadedUrl)
        println("First screen:")
        printShown(screen, "  ")
        // createBitmap throws on a zero width or height, so this depends on setup having laid the
        // screen out; the native graphics mode makes draw paint real pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/first-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }

    private fun printShown(view: View, indent: String) {
        // Views that are INVISIBLE or GONE are left out together with their children.
        if (view.visibility != View.VISIBLE) return
        // Views without an id (NO_ID is -1) are printed without a name.
        val id = if (view.id > 0) " #" + view.resources.getResourceEntryName(view.id) else ""
        val text = if (view is TextView) " \"" + view.text + "\"" else ""
        println(indent + view.javaClass.simpleName + id + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printShown(view.getChildAt(i), "$indent  ")
    }
}
