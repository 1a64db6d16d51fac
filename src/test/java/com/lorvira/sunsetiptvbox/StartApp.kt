/*
 * Builds the launcher activity on a 960 by 540 dp landscape screen with native graphics, so
 * drawing produces real pixels. It then saves the window to a PNG and prints the texts on screen.
 */
package com.lorvira.sunsetiptvbox

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvira.sunsetiptvbox.activity.MultiUserActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): runs the launcher activity under Robolectric, writes a picture of its
 * screen to target/start-screen.png and prints the texts shown. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MultiUserActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which is known after setup and the
        // idle.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${file.absolutePath}")
        printTexts(root)
    }

    private fun printTexts(view: View) {
        // Prints only TextViews that are shown and not empty, walking the tree depth-first in
        // child order.
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
