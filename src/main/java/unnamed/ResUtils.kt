package unnamed

import android.content.Context

/** Reads resources of the application that [init] hands in at start. */
object ResUtils {
    private lateinit var context: Context

    fun init(context: Context) {
        // Only the application context is kept, so this static reference holds no activity.
        this.context = context.applicationContext
    }

    /** The dimension [id] in whole pixels. */
    fun getDimenPx(id: Int): Int = context.resources.getDimensionPixelSize(id)
}
