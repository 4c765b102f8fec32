package com.zaldelia.utils

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import java.io.File

/**
 * Image loading into views with Glide, as bitmaps. Loads for a destroyed activity are skipped.
 */
object GlideUtil {

    /**
     * @param model a drawable res id, a file path, a File or a URL; null or 0 clears the view
     * @param animRes an animation played when the image arrives, 0 for none
     */
    fun load(context: Context, model: Any?, imageView: ImageView, animRes: Int = 0) {
        if (AssertUtil.activityDestroy(context)) return
        if (model == null || model == 0) {
            Glide.with(context).clear(imageView)
            imageView.setImageDrawable(null)
            return
        }
        var request = request(context, model)
        if (animRes != 0) {
            request = request.transition(GenericTransitionOptions.with(animRes))
        }
        request.into(imageView)
    }

    /**
     * As [load], with rounded corners of [radius] px (none when 0).
     */
    fun load(context: Context, model: Any?, imageView: ImageView, radius: Float) {
        if (radius <= 0f || model == null) {
            load(context, model, imageView)
            return
        }
        if (AssertUtil.activityDestroy(context) || model == null) return
        request(context, model).apply(RequestOptions.bitmapTransform(RoundedCorners(radius.toInt())))
            .into(imageView)
    }

    fun load(
        context: Context,
        path: Any,
        imageView: ImageView,
        options: RequestOptions,
        listener: RequestListener<Bitmap>
    ) {
        if (AssertUtil.activityDestroy(context)) return
        request(context, path).apply(options).listener(listener).into(imageView)
    }

    /**
     * Fetches the image into Glide's caches without showing it.
     */
    fun preLoad(context: Context, path: String) {
        if (AssertUtil.activityDestroy(context)) return
        Glide.with(context).load(path).preload()
    }

    private fun request(context: Context, model: Any): RequestBuilder<Bitmap> {
        val builder = Glide.with(context).asBitmap()
        return when (model) {
            is Int -> builder.load(model)
            is String -> builder.load(model)
            is File -> builder.load(model)
            else -> builder.load(model)
        }
    }
}
