/*
 * Launcher that parses the bundled JSON content into models and shows them all in a three-column
 * RecyclerView built in code. One grid delegate, chosen from the starting intent, is registered
 * for the model type. Every item is therefore drawn in the same card style.
 */
package com.drabedex.master.ui

import android.app.Activity
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewDelegate
import com.drakeet.multitype.MultiTypeAdapter
import com.drabedex.master.adapter.ItemGridType4Delegate
import com.drabedex.master.adapter.ItemGridType5Delegate
import com.drabedex.master.adapter.ItemGridType6Delegate
import com.drabedex.master.adapter.ItemGridType7Delegate
import com.drabedex.master.ktx.dpToPx
import com.drabedex.master.model.ContentDataModel

import org.json.JSONArray

/**
 * The launcher: shows the bundled content three across, drawn by the delegate that the extra
 * [EXTRA_TYPE] names (4, 5, 6 or 7; 4 when absent).
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val delegate: ItemViewDelegate<ContentDataModel, *> =
            when (intent.getIntExtra(EXTRA_TYPE, 4)) {
                5 -> ItemGridType5Delegate(this)
                6 -> ItemGridType6Delegate(this)
                7 -> ItemGridType7Delegate(this)
                else -> ItemGridType4Delegate(this)
            }
        val adapter = MultiTypeAdapter(loadContent())
        adapter.register(ContentDataModel::class.java, delegate)
        // With the cards' 5dp margins, this makes up the 40dp that the delegates leave.
        val padding = dpToPx(this, 5).toInt()
        setContentView(RecyclerView(this).apply {
            setPadding(padding, padding, padding, padding)
            layoutManager = GridLayoutManager(context, 3)
            this.adapter = adapter
        })
    }

    private fun loadContent(): List<ContentDataModel> {
        // The whole asset is read into memory and parsed as one JSON array. A missing file or
        // malformed JSON throws here, inside onCreate.
        val json = JSONArray(assets.open("content.json").bufferedReader().use { it.readText() })
        // Each element must be an object with string fields title, description and imageUrl.
        // getString throws for a missing key, so one bad entry stops the launcher from starting.
        return List(json.length()) {
            val item = json.getJSONObject(it)
            ContentDataModel(
                item.getString("title"),
                item.getString("description"),
                item.getString("imageUrl"),
            )
        }
    }

    companion object {
        const val EXTRA_TYPE = "type"
    }
}
