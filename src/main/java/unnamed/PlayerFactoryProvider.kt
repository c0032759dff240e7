package unnamed

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory
import xyz.doikki.videoplayer.player.PlayerFactory

/**
 * The player factory that the local ad video pages hand to their VideoView.
 */
object PlayerFactoryProvider {
    fun createPlayerFactory(): PlayerFactory<*> = AndroidMediaPlayerFactory.create()
}
