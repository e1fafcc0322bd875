package com.drabedex.master

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Looper.getMainLooper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drabedex.master.ui.MainActivity

import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

import java.io.File
import java.time.Duration

/**
 * Not a test: starts the launcher in Robolectric, its host here, with the grid type from the
 * system property `type`, saves the window as target/screen.png and prints the titles it shows.
 * Run it as `mvn -q test -Dtest=ShowGrid -Dtype=5`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class ShowGrid {
    @Test
    fun show() {
        // A missing property means type 4; a non-numeric value throws.
        val activity = launch(System.getProperty("type", "4").toInt())
        val grid = activity.grid()
        // Only cards laid out in the window are children, so off-screen items are neither awaited
        // nor printed.
        val cards = (0 until grid.childCount).map(grid::getChildAt)
        // A slow or failed image must not block the screenshot, so the timeout failure is
        // swallowed.
        runCatching {
            waitFor {
                cards.all { it.requireViewById<ImageView>(R.id.iv_show).drawable is BitmapDrawable }
            }
        }
        val window = activity.window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        cards.forEach { println(it.requireViewById<TextView>(R.id.tv_title).text) }
        println("saved target/screen.png")
    }
}

/** Starts the launcher with the extra `type` when given, and lets it lay out its grid. */
fun launch(type: Int?): MainActivity {
    val intent = Intent()
    type?.let { intent.putExtra(MainActivity.EXTRA_TYPE, it) }
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    // setup() runs the activity through resume. Idling then lets the grid lay out its first cards.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
    return activity
}

fun MainActivity.grid(): RecyclerView =
    requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView

/** Idles the main looper until [done] holds, while Glide works on its own threads; 10 s at most. */
fun waitFor(done: () -> Boolean) {
    // 200 rounds, each with a 50ms sleep, give about 10s of real time.
    repeat(200) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        // Idling moves only the looper's clock; the sleep gives Glide's background threads real
        // time to post their results.
        Thread.sleep(50)
    }
    fail("timed out")
}
