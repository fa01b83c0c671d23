/*
 * Puts pictures into an ImageView as rounded or circular drawables. The url version checks a
 * shared 40-entry cache, decodes local paths at once on the calling thread, and fetches http ones
 * on a three-thread pool before posting back to the view. The tag holds the url last asked for, so
 * a late answer for an older url is cached but not shown.
 */
package hzy.app.networklibrary.util.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.annotation.DrawableRes
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.util.LruCache
import android.widget.ImageView
import java.net.URL
import java.util.concurrent.Executors

private val loader = Executors.newFixedThreadPool(3)
private val cache = LruCache<String, Bitmap>(40)

/**
 * Shows an image from a url or a local file path, with rounded corners (radius px; 1000 and more:
 * a circle); an empty url shows a grey placeholder. Remote images load off the main thread.
 */
fun ImageView.setImageURLRound(url: String?, radius: Int = 0, isCenterCrop: Boolean = false, width: Int = 0, height: Int = 0) {
    scaleType = if (isCenterCrop) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
    tag = url
    if (url.isNullOrEmpty()) {
        setImageDrawable(ColorDrawable(Color.parseColor("#EEEEEE")))
        return
    }
    cache.get(url)?.let {
        showBitmap(it, radius)
        return
    }
    if (!url.startsWith("http")) {
        // A failed decode caches nothing, so cache.get returns null and the grey fill shows.
        decodeFile(url, width, height)?.let { cache.put(url, it) }
        showBitmap(cache.get(url), radius)
        return
    }
    setImageDrawable(ColorDrawable(Color.parseColor("#EEEEEE")))
    loader.execute {
        val bitmap = try {
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
        post {
            if (bitmap != null) cache.put(url, bitmap)
            // A view that was reused for another url in the meantime keeps its newer picture.
            if (tag == url) showBitmap(bitmap, radius)
        }
    }
}

fun ImageView.setImageURLRound(@DrawableRes resId: Int, radius: Int = 0, isCenterCrop: Boolean = false, width: Int = 0, height: Int = 0) {
    scaleType = if (isCenterCrop) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
    // A null tag makes any url load still pending for this view skip showing its result.
    tag = null
    val bitmap = BitmapFactory.decodeResource(resources, resId)
    if (bitmap == null) setImageResource(resId) else showBitmap(bitmap, radius)
}

private fun ImageView.showBitmap(bitmap: Bitmap?, radius: Int) {
    if (bitmap == null) {
        setImageDrawable(ColorDrawable(Color.parseColor("#EEEEEE")))
        return
    }
    val drawable = RoundedBitmapDrawableFactory.create(resources, bitmap)
    if (radius >= 1000) drawable.isCircular = true else drawable.cornerRadius = radius.toFloat()
    setImageDrawable(drawable)
}

/** Decodes a local picture, scaled down to about the given size (1080 px when none is given). */
private fun decodeFile(path: String, width: Int, height: Int): Bitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    val target = maxOf(width, height).takeIf { it > 0 } ?: 1080
    var sample = 1
    // The loop halves until the next halving would drop below the target. For example, a 4000 px
    // side with no size given (target 1080) stops at sample 2, because 4000/4 = 1000 is below
    // 1080, so the picture decodes at about 2000 px.
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= target) sample *= 2
    return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
}
