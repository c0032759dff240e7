// Stand-in for the short-drama SDK: its widgets. There is no video here: a plain page shows the
// drama and episode, and an episode "plays" for the catalog's episode length on the main looper.
// Listeners hear play, pause, continue, completion and over as the page is resumed or paused, its
// user-visible hint changes and episodes change.
package com.bytedance.sdk.djx

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bytedance.sdk.djx.interfaces.listener.IDJXDrawListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams

internal class DJXWidget(override val fragment: Fragment, private val player: () -> DJXPlayerFragment?) : IDJXWidget {
    override fun getCurrentDramaIndex(): Int = player()?.episode ?: 1

    override fun setCurrentDramaIndex(index: Int) {
        player()?.let { it.select(it.position, index) }
    }

    override fun destroy() {
        player()?.release()
    }
}

internal object DJXWidgetFactory : IDJXWidgetFactory {
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun DJXDrama.extra(index: Int): MutableMap<String, Any> =
        hashMapOf("drama_id" to id, "title" to title, "index" to index, "total" to total)

    /** A player whose events reach the detail config's drama listener. */
    private fun detailPlayer(catalog: DJXCatalog, drama: DJXDrama, index: Int, config: DJXDramaDetailConfig) =
        DJXPlayerFragment().apply {
            setUp(listOf(drama), catalog, config, false) { event, extra ->
                val listener = config.dramaListener
                when (event) {
                    PLAY -> listener?.onDJXVideoPlay(extra)
                    PAUSE -> listener?.onDJXVideoPause(extra)
                    CONTINUE -> listener?.onDJXVideoContinue(extra)
                    COMPLETION -> listener?.onDJXVideoCompletion(extra)
                    else -> listener?.onDJXVideoOver(extra)
                }
            }
            bottomPadding = config.bottomOffset
            topPadding = config.scriptTipsTopMargin
            select(0, index)
        }

    override fun createDraw(params: DJXWidgetDrawParams): IDJXWidget? {
        val catalog = DJXSdk.catalog ?: return null
        val listener: IDJXDrawListener? = params.listener
        val player = DJXPlayerFragment().apply {
            setUp(catalog.dramas, catalog, params.detailConfig, true) { event, extra ->
                when (event) {
                    PLAY -> listener?.onDJXVideoPlay(extra)
                    PAUSE -> listener?.onDJXVideoPause(extra)
                    CONTINUE -> listener?.onDJXVideoContinue(extra)
                    COMPLETION -> listener?.onDJXVideoCompletion(extra)
                    else -> listener?.onDJXVideoOver(extra)
                }
            }
            topPadding = params.titleTopMargin
            select(0, 1)
        }
        // The feed's answer arrives after the caller has set the widget up, as a server's would.
        mainHandler.post {
            if (catalog.dramas.isEmpty()) {
                listener?.onDJXRequestFail(DJXError.BAD_REQUEST, "the catalog is empty", null)
            } else {
                listener?.onDJXRequestSuccess(catalog.dramas.map { it.extra(1) })
            }
            val adParams = mapOf<String, Any>("ad_offset" to params.adOffset)
            params.adListener?.onDJXAdRequest(adParams)
            // Each ad request fails here with NO_AD right after it is announced, unlike the real
            // SDK, which fetches ads from its ad network and can report a successful ad request.
            params.adListener?.onDJXAdRequestFail(DJXError.NO_AD, "no ad service", adParams)
        }
        return DJXWidget(player) { player }
    }

    override fun createDramaHome(params: DJXWidgetDramaHomeParams): IDJXWidget? {
        val catalog = DJXSdk.catalog ?: return null
        val home = DJXHomeFragment()
        home.dramas = catalog.dramas
        home.showTitle = params.showPageTitle
        home.onPick = { drama ->
            params.listener?.onItemClick(drama, mapOf("index" to drama.index, "total" to drama.total))
            detailPlayer(catalog, drama, drama.index, params.detailConfig)
        }
        return DJXWidget(home) { home.player }
    }

    override fun createDramaDetail(params: DJXWidgetDramaDetailParams): IDJXWidget? {
        val catalog = DJXSdk.catalog ?: return null
        val drama = catalog.find(params.dramaId) ?: return null
        val player = detailPlayer(catalog, drama, params.index, params.detailConfig)
        return DJXWidget(player) { player }
    }
}

/** The drama home page: the catalog as a list; a picked drama opens in a player on top of it. */
class DJXHomeFragment : Fragment() {
    internal var dramas: List<DJXDrama> = emptyList()
    internal var showTitle = true
    internal var onPick: (DJXDrama) -> DJXPlayerFragment = { DJXPlayerFragment() }
    internal var player: DJXPlayerFragment? = null
    private val containerId = View.generateViewId()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        if (showTitle) list.addView(TextView(inflater.context).apply { text = "短剧" })
        dramas.forEach { drama ->
            list.addView(TextView(inflater.context).apply {
                text = "${drama.title}（${drama.type}，共${drama.total}集）"
                setOnClickListener { pick(drama) }
            })
        }
        return FrameLayout(inflater.context).apply {
            id = containerId
            addView(ScrollView(inflater.context).apply { addView(list) })
        }
    }

    internal fun pick(drama: DJXDrama) {
        val next = onPick(drama)
        next.userVisibleHint = userVisibleHint
        player = next
        childFragmentManager.beginTransaction().replace(containerId, next).addToBackStack(null).commit()
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        player?.userVisibleHint = isVisibleToUser
    }
}

/** The plain player page. */
class DJXPlayerFragment : Fragment() {
    internal var position = 0
        private set
    internal var episode = 1
        private set
    internal var topPadding = 0
    internal var bottomPadding = 0
    private var feed: List<DJXDrama> = emptyList()
    private var config: DJXDramaDetailConfig? = null
    private var nextDramaOnCompletion = false
    private var episodeMillis = 0L
    private var onEvent: (String, MutableMap<String, Any>) -> Unit = { _, _ -> }
    private val handler = Handler(Looper.getMainLooper())
    private val completion = Runnable { complete() }
    private val unlocked = mutableSetOf<Int>()
    private var askedUnlock = false
    private var label: TextView? = null
    private var pageResumed = false
    private var started = false
    private var playing = false
    private var over = false
    private var released = false
    private var remaining = 0L
    private var playStart = 0L

    internal fun setUp(
        feed: List<DJXDrama>,
        catalog: DJXCatalog,
        config: DJXDramaDetailConfig?,
        nextDramaOnCompletion: Boolean,
        onEvent: (String, MutableMap<String, Any>) -> Unit
    ) {
        this.feed = feed
        this.config = config
        this.nextDramaOnCompletion = nextDramaOnCompletion
        this.episodeMillis = catalog.episodeSeconds * 1000L
        this.onEvent = onEvent
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setBackgroundColor(Color.BLACK)
            setTextColor(Color.WHITE)
            setPadding(0, topPadding, 0, bottomPadding)
            label = this
            show()
        }

    override fun onResume() {
        super.onResume()
        pageResumed = true
        update()
    }

    override fun onPause() {
        super.onPause()
        pageResumed = false
        update()
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        update()
    }

    override fun onDestroy() {
        super.onDestroy()
        release()
    }

    internal fun release() {
        released = true
        update()
    }

    /** Moves to [episode] (kept within the drama) of the feed's drama at [position]. */
    internal fun select(position: Int, episode: Int) {
        val drama = feed.getOrNull(position) ?: return
        if (playing) {
            handler.removeCallbacks(completion)
            playing = false
        }
        this.position = position
        this.episode = episode.coerceIn(1, maxOf(1, drama.total))
        started = false
        over = false
        askedUnlock = false
        remaining = episodeMillis
        show()
        update()
    }

    private fun extra(): MutableMap<String, Any> {
        val drama = feed[position]
        return hashMapOf("drama_id" to drama.id, "title" to drama.title, "index" to episode, "total" to drama.total)
    }

    private fun isOpen(index: Int): Boolean {
        val config = config ?: return true
        return index <= config.freeSet || index in unlocked
    }

    private fun update() {
        val drama = feed.getOrNull(position) ?: return
        val play = pageResumed && userVisibleHint && !over && !released
        if (play == playing) return
        if (!play) {
            handler.removeCallbacks(completion)
            remaining -= SystemClock.uptimeMillis() - playStart
            playing = false
            onEvent(PAUSE, extra())
            return
        }
        if (!isOpen(episode)) {
            askUnlock(drama)
            return
        }
        playing = true
        playStart = SystemClock.uptimeMillis()
        handler.postDelayed(completion, remaining)
        onEvent(if (started) CONTINUE else PLAY, extra())
        started = true
    }

    private fun askUnlock(drama: DJXDrama) {
        val listener = config?.unlockListener ?: return
        if (askedUnlock) return
        askedUnlock = true
        val index = episode
        listener.onEpisodeLocked(drama, index) { count ->
            if (count > 0) {
                unlocked.addAll(index until index + count)
                show()
                update()
            }
        }
        show()
    }

    private fun complete() {
        playing = false
        started = false
        onEvent(COMPLETION, extra())
        val drama = feed[position]
        when {
            !nextDramaOnCompletion && episode < drama.total -> select(position, episode + 1)
            nextDramaOnCompletion && position + 1 < feed.size -> select(position + 1, 1)
            else -> {
                over = true
                onEvent(OVER, extra())
            }
        }
    }

    private fun show() {
        val drama = feed.getOrNull(position) ?: return
        val lock = if (isOpen(episode)) "" else "（未解锁）"
        label?.text = "${drama.title}  第${episode}集 / 共${drama.total}集$lock"
    }
}

internal const val PLAY = "play"
internal const val PAUSE = "pause"
internal const val CONTINUE = "continue"
internal const val COMPLETION = "completion"
internal const val OVER = "over"
