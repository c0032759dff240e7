/*
 * Contract for fetching an ad bitmap inside a coroutine and displaying it, possibly as a GIF.
 */
package com.welveno.android.ad.core

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

interface AdImageLoader {

    suspend fun loadAdBitmap(context: Context, url: String?): Bitmap?

    fun displayImage(bitmap: Bitmap?, imageView: ImageView, isGif: Boolean)
}
