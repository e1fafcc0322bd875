/*
 * Detail screen that reads one serialized item from its starting intent and fills the title,
 * description and image from it. The companion start puts the item under the same key that
 * onCreate reads back, and the two must agree.
 */
package com.drabedex.master.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.bumptech.glide.Glide
import com.drabedex.master.R
import com.drabedex.master.databinding.ActivityGardenDetail2Binding
import com.drabedex.master.model.ContentDataModel

/** Shows one item: its image, title and description. */
class GardenDetailActivity2 : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityGardenDetail2Binding.inflate(layoutInflater)
        setContentView(binding.root)
        // The cast throws if the extra is missing, since null cannot become the non-null model
        // type. The window title takes the item's title as well.
        val item = intent.getSerializableExtra(EXTRA_ITEM) as ContentDataModel
        title = item.title
        binding.tvTitle.text = item.title
        binding.tvDesc.text = item.description
        // The card background shape shows while the image loads and stays there if the load fails.
        Glide.with(this)
            .load(item.imageUrl)
            .placeholder(R.drawable.bg_card_corner_shape)
            .error(R.drawable.bg_card_corner_shape)
            .into(binding.ivShow)
    }

    companion object {
        const val EXTRA_ITEM = "item"

        fun start(context: Context, item: ContentDataModel) {
            context.startActivity(
                Intent(context, GardenDetailActivity2::class.java).putExtra(EXTRA_ITEM, item)
            )
        }
    }
}
