/*
 * Binds ContentDataModel items to ItemGridType4Binding rows for a MultiType RecyclerView list.
 * onCreateViewHolder inflates the layout, and onBindViewHolder sizes the card from the screen
 * width, loads the image through Glide into ivShow and opens GardenDetailActivity2 on click. URLs
 * containing "http" get their request headers from buildRefererHeaders.
 */
package com.drabedex.master.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestOptions
import com.drakeet.multitype.ItemViewDelegate
import com.drabedex.master.R
import com.drabedex.master.databinding.ItemGridType4Binding
import com.drabedex.master.ktx.onSingleClick
import com.drabedex.master.model.ContentDataModel
import com.drabedex.master.ui.GardenDetailActivity2

import unnamed.ResUtils

class ItemGridType4Delegate(val context: Context) :
    ItemViewDelegate<ContentDataModel, ItemGridType4Delegate.ViewHolder>() {

    class ViewHolder(
        val binding: ItemGridType4Binding
    ) : RecyclerView.ViewHolder(binding.root)


    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup
    ): ViewHolder {
        /**
         * attachToRoot is false because RecyclerView adds the view to the parent itself.
         */
        return ViewHolder(
            ItemGridType4Binding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
        )
    }


    override fun onBindViewHolder(
        holder: ViewHolder,
        item: ContentDataModel
    ) {
        val binding = holder.binding
        val radius = ResUtils.getDimenPx(R.dimen.card_radius)
        binding.tvTitle.text = item.title
        // This is in integer dp: a 400 dp screen gives (400 - 40) / 3 = 120, and 401 dp also gives
        // 120 because the remainder is dropped. The next line turns it into pixels.
        var width =
            ((context.resources.configuration.screenWidthDp.minus(40)).div(3))
        width = com.drabedex.master.ktx.dpToPx(context, width).toInt()
        // The card is width by 1.6 × width, truncated, so a 300 px width gives a 300 × 480 card.
        val layoutParams = FrameLayout.LayoutParams(width.toInt(), 1.6.times(width).toInt())
        binding.root.layoutParams = layoutParams
        binding.ivShow.layoutParams.width = width.toInt()
        binding.ivShow.layoutParams.height = width.toInt()


        // The test matches "http" anywhere in the string, not only at the start. Other URLs load
        // as plain strings without extra headers.
        var thumbnail: RequestBuilder<Drawable> = when (item.imageUrl.contains("http")) {
            true -> {
                val url = item.imageUrl
                // Takes the host after "//", so the Referer keeps the image's own scheme and site;
                // with no match the value is the text "null".
                val domain = Regex("(?<=//)[^/]+").find(url)?.value.toString()
                val referer2 = "${url.substringBefore("//")}//$domain/"
                // The image host gets a Referer pointing at its own site
                var glideUrl: GlideUrl = GlideUrl(item.imageUrl) {
                    buildRefererHeaders("Referer", referer2)
                }
                Glide.with(context).load(glideUrl)
            }

            false -> {
                Glide.with(binding.ivShow).load(item.imageUrl)
            }
        }
        // CenterCrop runs first, so the corners are rounded on the cropped image.
        val defaultOptions: BaseRequestOptions<*> = RequestOptions()
            .transform(CenterCrop(), RoundedCorners(radius))
        defaultOptions.placeholder(R.drawable.bg_card_corner_shape).error(R.drawable.bg_card_corner_shape)
        thumbnail
            .apply(defaultOptions)
            .into(binding.ivShow)
        binding.root
            .onSingleClick {
                GardenDetailActivity2.start(context, item)
            }
    }

    /**
     * The first argument is the header name and the second is its value, and a fixed User-Agent is
     * added. Each call builds a fresh map.
     */
    private fun buildRefererHeaders(referer: String, referer2: String): Map<String, String?> {
        val headers: MutableMap<String, String?> = java.util.HashMap()
        headers[referer] = referer2
        headers["User-Agent"] =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.93 Safari/537.36"
        return headers
    }

}
