package unnamed

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama

/**
 * The unlock rule of every drama config: a locked episode opens lockSet episodes from it on. The
 * opened indexes are added to unlockIndexList when one is given.
 */
class DramaUnlockConfig(private val lockSet: Int, private val unlockIndexList: MutableList<Int>?) :
    IDJXDramaUnlockListener {

    override fun onEpisodeLocked(drama: DJXDrama, index: Int, callback: (Int) -> Unit) {
        unlockIndexList?.addAll(index until index + lockSet)
        callback(lockSet)
    }
}
