/*
 * Robolectric tests that start the launcher with each grid type. They check card sizes, text,
 * image loading, and which taps open the detail screen. Local helpers read the first card's
 * holder, read the next started activity, and swap in a single item. The shared launch, grid and
 * waitFor helpers start the activity and let it settle. Glide is torn down after each test so that
 * loads do not carry over into the next one.
 */
package com.drabedex.master

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper.getMainLooper
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.Request
import com.drabedex.master.adapter.ItemGridType4Delegate
import com.drabedex.master.adapter.ItemGridType5Delegate
import com.drabedex.master.adapter.ItemGridType6Delegate
import com.drabedex.master.adapter.ItemGridType7Delegate
import com.drabedex.master.model.ContentDataModel
import com.drabedex.master.ui.GardenDetailActivity2
import com.drabedex.master.ui.MainActivity
import com.drakeet.multitype.MultiTypeAdapter
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class GridTest {
    private val rose =
        ContentDataModel("Rose", "A climbing rose with deep red blooms.", "file:///android_asset/rose.png")

    @After
    fun tearDown() = Glide.tearDown()

    /**
     * The assertions expect the first bundled item to equal rose.
     */
    private inline fun <reified H> MainActivity.firstCard(): H =
        grid().findViewHolderForAdapterPosition(0) as H

    /** The item that the next started activity, a detail screen, carries; null when none started. */
    private fun MainActivity.opened(): ContentDataModel? = shadowOf(this).nextStartedActivity?.let {
        // Fails the test if the activity started is anything other than the detail screen, before
        // its item is read.
        assertEquals(GardenDetailActivity2::class.java.name, it.component?.className)
        it.getSerializableExtra(GardenDetailActivity2.EXTRA_ITEM) as ContentDataModel
    }

    /** Shows [item] alone through the launcher's own adapter and delegate. */
    private fun MainActivity.show(item: ContentDataModel): ItemGridType4Delegate.ViewHolder {
        (grid().adapter as MultiTypeAdapter).apply { items = listOf(item) }.notifyDataSetChanged()
        // Lets the RecyclerView rebind and lay out the replaced item before its holder is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
        return firstCard()
    }

    @Test
    fun type4IsTheDefaultTallCardWithSquareImage() {
        val activity = launch(null)
        val card = activity.firstCard<ItemGridType4Delegate.ViewHolder>().binding
        // The width comes from (800 − 20 px grid padding) / 3 = 260, less two 10 px card margins,
        // giving 240. The card is 1.6 times as tall as it is wide, and the image is square at full
        // card width.
        assertEquals(listOf(240, 384, 240, 240), listOf(card.root.width, card.root.height, card.ivShow.width, card.ivShow.height))
        assertEquals("Rose", card.tvTitle.text.toString())
        waitFor { card.ivShow.drawable is BitmapDrawable }
        card.root.performClick()
        assertEquals(rose, activity.opened())
    }

    @Test
    fun type5ShowsSquareImageTitleAndDescription() {
        val activity = launch(5)
        val card = activity.firstCard<ItemGridType5Delegate.ViewHolder>().binding
        assertEquals(listOf(240, 240, 240), listOf(card.root.width, card.ivShow.width, card.ivShow.height))
        assertEquals(listOf(rose.title, rose.description), listOf(card.tvTitle.text.toString(), card.tvDesc.text.toString()))
        card.root.performClick()
        assertEquals(rose, activity.opened())
    }

    @Test
    fun type6RoundTileOpensOnlyFromItsImage() {
        val activity = launch(6)
        val tile = activity.firstCard<ItemGridType6Delegate.ViewHolder>().binding
        assertEquals(listOf(240, 240), listOf(tile.root.width, tile.root.height))
        // A radius of 120 is half the 240 px side, which makes the tile round.
        assertEquals(120f, tile.root.radius, 0f)
        assertEquals("Rose", tile.tvTitle.text.toString())
        tile.root.performClick()
        // Tapping the tile itself starts nothing; only the image opens the detail screen.
        assertNull(activity.opened())
        tile.ivShow.performClick()
        assertEquals(rose, activity.opened())
    }

    @Test
    fun type7InsetsItsImage10dp() {
        val activity = launch(7)
        val card = activity.firstCard<ItemGridType7Delegate.ViewHolder>().binding
        // The image is 20 px, that is 10dp, smaller than the card width on each axis.
        assertEquals(listOf(240, 220, 220), listOf(card.root.width, card.ivShow.width, card.ivShow.height))
        assertEquals("Rose", card.tvTitle.text.toString())
        card.root.performClick()
        assertEquals(rose, activity.opened())
    }

    @Test
    fun secondTapWithinIntervalIsIgnored() {
        val activity = launch(null)
        val card = activity.firstCard<ItemGridType4Delegate.ViewHolder>().binding.root
        card.performClick()
        card.performClick()
        // Two back-to-back taps start only one detail screen, because the second falls inside the
        // 500 ms interval.
        assertEquals(rose, activity.opened())
        assertNull(activity.opened())
        // Advancing the clock by exactly the interval lets the next tap through, because a gap
        // equal to the interval counts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
        card.performClick()
        assertEquals(rose, activity.opened())
    }

    @Test
    fun httpImageIsFetchedWithRefererAndUserAgent() {
        var received: Headers? = null
        val png = File("src/main/assets/rose.png").readBytes()
        // Port 0 asks for any free port. The handler records the request headers and answers with
        // the bytes of the bundled image.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") {
            received = it.requestHeaders
            it.sendResponseHeaders(200, png.size.toLong())
            it.responseBody.use { body -> body.write(png) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/rose.png"
            val card = launch(null).show(rose.copy(imageUrl = url)).binding
            waitFor { card.ivShow.drawable is BitmapDrawable }
            // The expected Referer is the image URL's scheme, host and port, followed by a slash.
            assertEquals("http://127.0.0.1:${server.address.port}/", received?.getFirst("Referer"))
            assertTrue(received?.getFirst("User-Agent")!!.startsWith("Mozilla/5.0 (Windows NT 10.0"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun emptyImageUrlEndsOnErrorDrawable() {
        val card = launch(null).show(rose.copy(imageUrl = "")).binding
        // Glide keeps the request on the target view under its own tag id, which lets the test
        // watch it finish.
        val request = card.ivShow.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as Request
        waitFor { !request.isRunning }
        // A request that stopped without completing has failed, and the view then holds a
        // GradientDrawable rather than a loaded bitmap.
        assertTrue(!request.isComplete && card.ivShow.drawable is GradientDrawable)
    }

    @Test
    fun detailShowsTheItemItWasStartedWith() {
        val activity = launch(null)
        activity.firstCard<ItemGridType4Delegate.ViewHolder>().binding.root.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // The detail screen is built from the same intent the card click produced, so the extra's
        // key and model are checked end to end.
        val detail = Robolectric.buildActivity(GardenDetailActivity2::class.java, intent).setup().get()
        val texts = listOf(R.id.tv_title, R.id.tv_desc).map { detail.requireViewById<TextView>(it).text.toString() }
        assertEquals(listOf(rose.title, rose.description), texts)
        waitFor { detail.requireViewById<android.widget.ImageView>(R.id.iv_show).drawable is BitmapDrawable }
    }
}
