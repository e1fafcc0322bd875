package com.drabedex.master.ktx

import android.content.Context
import android.os.SystemClock
import android.view.View

private const val SINGLE_CLICK_INTERVAL_MS = 500L

/** Converts [dp] to pixels at the display density of [context]. */
fun dpToPx(context: Context, dp: Int): Float = dp * context.resources.displayMetrics.density

/**
 * Runs [action] on a click, ignoring any click that comes within [SINGLE_CLICK_INTERVAL_MS] of the
 * last one that ran; the first click always runs.
 */
fun View.onSingleClick(action: () -> Unit) {
    // Each call keeps its own last-click time, so each listener has its own interval and a new
    // call starts fresh.
    var lastClick: Long? = null
    setOnClickListener {
        // This clock ignores wall-clock changes, so the gap never runs backwards.
        val now = SystemClock.elapsedRealtime()
        val last = lastClick
        if (last == null || now - last >= SINGLE_CLICK_INTERVAL_MS) {
            lastClick = now
            action()
        }
    }
}
