/*
 * Typed holders for the views of the grid card layouts and the detail layout. Each holder looks up
 * its views by id once, when it is constructed. Every card binding gets the image and title
 * lookups from a shared base class. Each companion inflate picks its own layout and goes through
 * the one root inflater. Construction throws if a layout lacks a required id, because every lookup
 * uses requireViewById.
 */
package com.drabedex.master.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.drabedex.master.R

// Hand-written in the form of the ViewBinding classes that the build would generate for each layout.

/** Inflates [layout] and adds its root to [parent] when asked, as a generated binding does. */
private fun <T : View> inflateRoot(
    inflater: LayoutInflater,
    layout: Int,
    parent: ViewGroup?,
    attachToParent: Boolean,
): T {
    // Inflating with attach false still gives the root the parent's layout params. Adding it
    // afterwards, only when asked, keeps the attach flag without inflate returning the parent
    // instead of the root.
    val root = inflater.inflate(layout, parent, false)
    if (attachToParent) parent?.addView(root)
    // T is erased, so this cast checks nothing. A layout whose root has the wrong type fails only
    // where the caller's constructor takes it as CardView or LinearLayout.
    @Suppress("UNCHECKED_CAST")
    return root as T
}

/** The views that every grid card layout holds. */
open class GridCardBinding(val root: CardView) {
    val ivShow: ImageView = root.requireViewById(R.id.iv_show)
    val tvTitle: TextView = root.requireViewById(R.id.tv_title)
}

class ItemGridType4Binding(root: CardView) : GridCardBinding(root) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemGridType4Binding(inflateRoot(inflater, R.layout.item_grid_type4, parent, attachToParent))
    }
}

class ItemGridType5Binding(root: CardView) : GridCardBinding(root) {
    /**
     * Only this card binding looks up a description, so the other card layouts need not contain
     * one.
     */
    val tvDesc: TextView = root.requireViewById(R.id.tv_desc)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemGridType5Binding(inflateRoot(inflater, R.layout.item_grid_type5, parent, attachToParent))
    }
}

class ItemGridType6Binding(root: CardView) : GridCardBinding(root) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemGridType6Binding(inflateRoot(inflater, R.layout.item_grid_type6, parent, attachToParent))
    }
}

class ItemGridType7Binding(root: CardView) : GridCardBinding(root) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemGridType7Binding(inflateRoot(inflater, R.layout.item_grid_type7, parent, attachToParent))
    }
}

class ActivityGardenDetail2Binding(val root: LinearLayout) {
    val ivShow: ImageView = root.requireViewById(R.id.iv_show)
    val tvTitle: TextView = root.requireViewById(R.id.tv_title)
    val tvDesc: TextView = root.requireViewById(R.id.tv_desc)

    companion object {
        // The detail layout is inflated with no parent, because the activity sets its root as the
        // content view.
        fun inflate(inflater: LayoutInflater) = ActivityGardenDetail2Binding(
            inflateRoot(inflater, R.layout.activity_garden_detail2, null, false)
        )
    }
}
