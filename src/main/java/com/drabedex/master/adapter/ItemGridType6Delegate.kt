/*
 * Binds ContentDataModel items to ItemGridType6Binding square tiles whose root radius is half its
 * side. onBindViewHolder sizes the root from the screen width and loads the item's image through
 * Glide, adding Referer headers for URLs containing "http". It opens GardenDetailActivity2 when
 * the image is clicked, not the root.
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
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestOptions
import com.drakeet.multitype.ItemViewDelegate
import com.drabedex.master.R
import com.drabedex.master.databinding.ItemGridType6Binding
import com.drabedex.master.ktx.onSingleClick
import com.drabedex.master.model.ContentDataModel
import com.drabedex.master.ui.GardenDetailActivity2

class ItemGridType6Delegate(val context: Context) :
    ItemViewDelegate<ContentDataModel, ItemGridType6Delegate.ViewHolder>() {

    class ViewHolder(
        val binding: ItemGridType6Binding
    ) : RecyclerView.ViewHolder(binding.root)


    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup
    ): ViewHolder {
        /**
         * attachToRoot is false because the RecyclerView adds the inflated root itself.
         */
        return ViewHolder(
            ItemGridType6Binding.inflate(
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
        // This is one third of the screen width minus 40 dp, using integer division: a 370 dp
        // screen gives 110, which dpToPx then converts.
        var width =
            ((context.resources.configuration.screenWidthDp.minus(40)).div(3))
        width = com.drabedex.master.ktx.dpToPx(context, width).toInt()
        // New square params, width by width, replace the root's existing ones.
        val layoutParams = FrameLayout.LayoutParams(width.toInt(), width.toInt())
        // The radius is half the side, for example 150f for a 300 px tile.
        binding.root.radius = width / 2f
        binding.root.layoutParams = layoutParams

        // ivShow keeps its layout-defined size, because only the root is resized above. Any URL
        // containing "http" takes the header branch.
        var thumbnail: RequestBuilder<Drawable> = when (item.imageUrl.contains("http")) {
            true -> {
                val url = item.imageUrl
                // The Referer keeps the image's own scheme and host; a URL with no "//" gives the
                // text "null".
                val host = Regex("(?<=//)[^/]+").find(url)?.value.toString()
                // With no "//", substringBefore returns the whole URL, so the Referer becomes that
                // URL followed by "//null/".
                val referer2 = "${url.substringBefore("//")}//$host/"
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
        defaultOptions.placeholder(R.drawable.bg_card_corner_shape).error(R.drawable.bg_card_corner_shape)
        thumbnail
            .apply(defaultOptions)
            .into(binding.ivShow)
        // Only the image view carries the click, unlike the whole-card click in the other
        // delegates.
        binding.ivShow
            .onSingleClick {
                GardenDetailActivity2.start(context, item)
            }
    }

    /**
     * The header name comes from the first argument, and a fixed User-Agent is added to every map.
     */
    private fun buildRefererHeaders(referer: String, referer2: String): Map<String, String?> {
        val headers: MutableMap<String, String?> = java.util.HashMap()
        headers[referer] = referer2
        headers["User-Agent"] =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.93 Safari/537.36"
        return headers
    }

}
