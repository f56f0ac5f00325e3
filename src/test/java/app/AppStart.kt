/*
 * Starts the app on a song folder, waits for it to settle, logs every text on screen and saves the
 * window as a PNG.
 */
package app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.media.MediaStoreStandIn
import java.io.File

/**
 * The README's start command: opens MainActivity under Robolectric as a user does (storage granted, songs from
 * -Dmusic.dir), prints the texts on screen and writes target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val activity = Harness.startMain(folder = MediaStoreStandIn.defaultFolder()).get()
        // The condition is never true, so this always waits out the full 5000 limit.
        Harness.waitFor(5000) { false }
        Harness.texts(activity).forEach { println("screen: $it") }
        val root = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from throwing when the window reports a size of 0.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // a drawing outside the frame loop would catch the lists' entry animations at their first frame
        fun still(v: View) { v.clearAnimation(); if (v is ViewGroup) { v.layoutAnimation = null; for (i in 0 until v.childCount) still(v.getChildAt(i)) } }
        still(root)
        root.draw(Canvas(bitmap))
        // -Dpng.out overrides the default path, and absoluteFile makes the printed path usable
        // from anywhere.
        val png = File(System.getProperty("png.out", "target/start.png")).absoluteFile
        // Creates the output directory so that the first run can write the file.
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $png")
    }
}
