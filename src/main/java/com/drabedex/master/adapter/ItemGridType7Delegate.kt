/*
 * Binds ContentDataModel items to ItemGridType7Binding rows with a title and a square image inset
 * from the row's width. onBindViewHolder sizes the views and loads the image through Glide, adding
 * Referer headers for URLs containing "http". It opens GardenDetailActivity2 when the root is
 * clicked.
 */
package com.drabedex.master.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestOptions
import com.drakeet.multitype.ItemViewDelegate
import com.drabedex.master.R
import com.drabedex.master.databinding.ItemGridType7Binding
import com.drabedex.master.ktx.onSingleClick
import com.drabedex.master.model.ContentDataModel
import com.drabedex.master.ui.GardenDetailActivity2

class ItemGridType7Delegate(val context: Context) :
    ItemViewDelegate<ContentDataModel, ItemGridType7Delegate.ViewHolder>() {

    class ViewHolder(
        val binding: ItemGridType7Binding
    ) : RecyclerView.ViewHolder(binding.root)


    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup
    ): ViewHolder {
        /**
         * The view is inflated with attachToRoot false so that RecyclerView can attach it itself.
         */
        return ViewHolder(
            ItemGridType7Binding.inflate(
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
        binding.tvTitle.text = item.title
        // This is (screenWidthDp - 40) / 3 with integer division, so a 360 dp screen gives 106,
        // which dpToPx then converts.
        var width =
            ((context.resources.configuration.screenWidthDp.minus(40)).div(3))
        width = com.drabedex.master.ktx.dpToPx(context, width).toInt()
        binding.root.layoutParams.width = width.toInt()
        // The image side is the root width minus dpToPx(10). If the width is 300 px and dpToPx(10)
        // yields 30, the image is 270 × 270. dpToPx runs again for the width line below.
        binding.ivShow.layoutParams.height =
            width.toInt().minus(com.drabedex.master.ktx.dpToPx(context, 10).toInt())
        binding.ivShow.layoutParams.width =
            width.toInt().minus(com.drabedex.master.ktx.dpToPx(context, 10).toInt())

        var thumbnail: RequestBuilder<Drawable> = when (item.imageUrl.contains("http")) {
            true -> {
                val url = item.imageUrl
                // The host is everything between the first "//" and the next "/"; no match yields
                // the text "null".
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
        val defaultOptions: BaseRequestOptions<*> = RequestOptions()
            .transform(CircleWithBorderTransformation(context), CircleCrop())
        // One drawable serves as both the placeholder and the error image.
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
     * Returns a new map with the given header plus a fixed User-Agent on each call.
     */
    private fun buildRefererHeaders(referer: String, referer2: String): Map<String, String?> {
        val headers: MutableMap<String, String?> = java.util.HashMap()
        headers[referer] = referer2
        headers["User-Agent"] =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.93 Safari/537.36"
        return headers
    }

}
