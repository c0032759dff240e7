/*
 * Loads and shows ad images through Glide. displayImage hands an already decoded bitmap to an
 * ImageView, fit-centred and untransformed, optionally through Glide's GIF path; a null bitmap
 * does nothing. loadAdBitmap suspends until Glide turns the URL into a bitmap, returning null for
 * a null or empty URL, a failed load or a target cleared before delivery.
 */
package com.welveno.android.ad.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GlideImageLoader : AdImageLoader {
    override fun displayImage(
        bitmap: Bitmap?,
        imageView: ImageView,
        isGif: Boolean
    ) {
        val load = bitmap ?: return
        val glideRequest = Glide.with(imageView)
        when(isGif){
            true -> {
                glideRequest.asGif().load(load)
                    .dontTransform()
                    .fitCenter()
                    .into(imageView)
            }
            else -> glideRequest.load(load)
                .dontTransform()
                .fitCenter()
                .into(imageView)

        }
    }

    override suspend fun loadAdBitmap(
        context: Context,
        url: String?
    ): Bitmap? {
        if (url.isNullOrEmpty()) return null
        // suspendCoroutine cannot be cancelled, so the calling coroutine waits for a Glide
        // callback even after its own cancellation.
        return suspendCoroutine { cont ->
            // Glide can clear the target after it delivered, so only the first outcome resumes.
            var resumed = false
            val resume = { bitmap: Bitmap? -> if (!resumed) { resumed = true; cont.resume(bitmap) } }
            // A CustomTarget built with no size asks Glide for the image at its original size, and
            // Glide.with(context) binds the request to that context's lifecycle.
            Glide.with(context)
                .asBitmap()
                .load(url)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        resume(resource)
                    }

                    // A failed load resumes with null as well.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        resume(null)
                    }

                    // Clearing the target before a bitmap came resumes with null, so callers must
                    // handle a missing bitmap.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        resume(null)
                    }

                })
        }
    }
}
