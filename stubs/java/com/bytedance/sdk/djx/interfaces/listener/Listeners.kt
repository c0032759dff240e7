// Stand-in for the short-drama SDK: the listeners its widgets call. Every call has a default that
// does nothing, so a host overrides only what it needs.
package com.bytedance.sdk.djx.interfaces.listener

import com.bytedance.sdk.djx.model.DJXDrama

/** Playback of a drama player; the maps carry drama_id, title, index and total. */
abstract class IDJXDramaListener {
    open fun onDJXVideoPlay(extraData: MutableMap<String, Any>?) {}

    open fun onDJXVideoPause(extraData: Map<String, Any>?) {}

    open fun onDJXVideoContinue(extraData: Map<String, Any>?) {}

    /** The episode played to its end. */
    open fun onDJXVideoCompletion(extraData: Map<String, Any>?) {}

    /** The last episode has ended; nothing more plays. */
    open fun onDJXVideoOver(extraData: Map<String, Any>?) {}
}

/** The draw feed: its loaded dramas, then playback of each one's episode. */
abstract class IDJXDrawListener {
    open fun onDJXRequestSuccess(list: List<Map<String, Any>>?) {}

    open fun onDJXRequestFail(code: Int, msg: String?, extra: Map<String, Any>?) {}

    open fun onDJXVideoPlay(extra: MutableMap<String, Any>?) {}

    open fun onDJXVideoPause(extra: MutableMap<String, Any>?) {}

    open fun onDJXVideoContinue(extra: MutableMap<String, Any>?) {}

    open fun onDJXVideoCompletion(extra: MutableMap<String, Any>?) {}

    open fun onDJXVideoOver(extra: MutableMap<String, Any>?) {}
}

abstract class IDJXDramaHomeListener {
    open fun onItemClick(drama: DJXDrama?, params: Map<String, Any>?) {}
}

/** Ads a feed asks for at its ad offset; there is no ad service behind this stand-in. */
abstract class IDJXAdListener {
    open fun onDJXAdRequest(params: Map<String, Any>?) {}

    open fun onDJXAdRequestFail(code: Int, msg: String?, params: Map<String, Any>?) {}
}

/** Asked when playback reaches a locked episode. */
interface IDJXDramaUnlockListener {
    /** Answers through [callback] how many episodes from [index] on are opened; 0 keeps them locked. */
    fun onEpisodeLocked(drama: DJXDrama, index: Int, callback: (Int) -> Unit)
}
