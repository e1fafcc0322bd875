/*
 * Glide transformation that circle-crops a bitmap and then strokes a grey ring onto the cropped
 * bitmap itself. The border width is converted to pixels once, from the context's density, when
 * the object is built. That width is the only varying value in equality, hash and disk cache key.
 * So Glide treats any two instances at one density as the same transformation.
 */
package com.drabedex.master.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.drabedex.master.ktx.dpToPx

import java.security.MessageDigest

/** Crops an image to a circle and draws a grey ring of [BORDER_DP] round its edge. */
class CircleWithBorderTransformation(context: Context) : BitmapTransformation() {
    private val borderWidth = dpToPx(context, BORDER_DP)

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = borderWidth
        paint.color = 0xFF546E7A.toInt()
        // The stroke is centred on the circle's path, so pulling the radius in by half the width
        // keeps the whole ring inside the bitmap. At xhdpi the width is 4 px, so a 240 px crop
        // gets radius 120 − 2 = 118.
        val radius = minOf(circle.width, circle.height) / 2f - borderWidth / 2
        Canvas(circle).drawCircle(circle.width / 2f, circle.height / 2f, radius, paint)
        return circle
    }

    override fun equals(other: Any?) =
        other is CircleWithBorderTransformation && other.borderWidth == borderWidth

    override fun hashCode() = ID.hashCode() * 31 + borderWidth.hashCode()

    /**
     * The key joins the fixed ID with the pixel width, so results cached at another density do not
     * match.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$borderWidth".toByteArray(CHARSET))
    }

    private companion object {
        const val ID = "com.drabedex.master.adapter.CircleWithBorderTransformation"
        const val BORDER_DP = 2
    }
}
