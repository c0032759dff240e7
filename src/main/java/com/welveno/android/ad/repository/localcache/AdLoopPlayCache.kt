/*
 * Decides, for each ad type (reward video, feed, splash, insert), whether a load should use the
 * local cache by stepping through a saved pattern string in rotation. All four patterns are kept
 * in one lazily created cache. Each type has its own in-memory counter that moves forward one step
 * per check on a non-empty pattern. The counter, taken modulo the pattern length, picks the
 * character to test. Counters are not saved, so every process starts each rotation at index 0.
 */
package com.welveno.android.ad.repository.localcache

import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import com.welveno.android.ad.cache.CacheFactory
import com.welveno.android.ad.cache.stringCache
import com.welveno.android.ad.utils.AdLog
import java.util.concurrent.atomic.AtomicInteger

@Keep
object AdLoopPlayCache {
    /**
     * Created on first access to any pattern property; all four patterns read and write this one
     * cache.
     */
    internal val cache by lazy { CacheFactory.createCache("adLoopPlayCache") }

    /**
     * 按照轮询数组方式使用本地缓存
     * 一次轮询周期里，'1'代表可以使用本地缓存，其他字符代表可以走adn预算
     */
    @set:RestrictTo(RestrictTo.Scope.LIBRARY)
    var videoLoopPlay by stringCache { cache }
    /**
     * getAndIncrement is atomic, so callers running at the same time each get a different position
     * in the rotation.
     */
    private val rewardLoadCount = AtomicInteger(0)

    /**
     * 按照轮询数组方式使用本地缓存
     * 一次轮询周期里，'1'代表可以使用本地缓存，其他字符代表可以走adn预算
     */
    @set:RestrictTo(RestrictTo.Scope.LIBRARY)
    var feedLoopPlay by stringCache { cache }
    private val feedLoadCount = AtomicInteger(0)

    /**
     * 按照轮询数组方式使用本地缓存
     * 一次轮询周期里，'1'代表可以使用本地缓存，其他字符代表可以走adn预算
     */
    @set:RestrictTo(RestrictTo.Scope.LIBRARY)
    var splashLoopPlay by stringCache { cache }
    private val splashLoadCount = AtomicInteger(0)

    @set:RestrictTo(RestrictTo.Scope.LIBRARY)
    var insertLoopPlay by stringCache { cache }
    private val insertLoadCount = AtomicInteger(0)


    /**
     * Example: with pattern "110", calls one through four see counts 0,1,2,3, which give indexes
     * 0,1,2,0 and results true, true, false, true.
     */
    fun canLoadLocalReward(): Boolean {
        // Read once, so a pattern saved meanwhile on another thread is not mixed in.
        val videoLoopPlay = this.videoLoopPlay
        // An empty pattern allows the local cache every time and does not advance the counter.
        if (videoLoopPlay.isEmpty()) {
            return true
        }

        var loadCount = getAndIncrementRewardLoadCount()
        // Past Int.MAX_VALUE the counter wraps to negative values; clamping keeps the index valid,
        // and while the count stays negative each call reads index 0.
        if (loadCount < 0) loadCount = 0

        // The count is shared across pattern changes, so a new pattern continues from count modulo
        // its own length: count 5 on a new pattern "10" reads index 1.
        val index = loadCount % videoLoopPlay.length
        AdLog.d("CJAdSdk.AdLoad.Reward", "check canLoadLocalReward, videoLoopPlay $videoLoopPlay , index $index , value ${videoLoopPlay[index]}")
        return videoLoopPlay[index] == '1'
    }

    fun canLoadLocalFeed(): Boolean {
        val feedLoopPlay = this.feedLoopPlay
        if (feedLoopPlay.isEmpty()) {
            return true
        }

        var loadCount = getAndIncrementFeedLoadCount()
        if (loadCount < 0) loadCount = 0

        val index = loadCount % feedLoopPlay.length
        AdLog.d("CJAdSdk.AdLoad.Feed", "check canLoadLocalFeed, feedLoopPlay $feedLoopPlay , index $index , value ${feedLoopPlay[index]}")
        return feedLoopPlay[index] == '1'
    }

    fun canLoadLocalSplash(): Boolean {
        val splashLoopPlay = this.splashLoopPlay
        if (splashLoopPlay.isEmpty()) {
            return true
        }

        var loadCount = getAndIncrementSplashLoadCount()
        if (loadCount < 0) loadCount = 0

        val index = loadCount % splashLoopPlay.length
        AdLog.d("CJAdSdk.AdLoad.Reward", "check canLoadLocalSplash, splashLoopPlay $splashLoopPlay , index $index , value ${splashLoopPlay[index]}")
        return splashLoopPlay[index] == '1'
    }

    fun canLoadLocalInsert(): Boolean {
        val insertLoopPlay = this.insertLoopPlay
        if (insertLoopPlay.isEmpty()) {
            return true
        }

        var loadCount = getAndIncrementInsertLoadCount()
        if (loadCount < 0) loadCount = 0

        val index = loadCount % insertLoopPlay.length
        AdLog.d("CJAdSdk.AdLoad.Reward", "check canLoadLocalInsert, insertLoopPlay $insertLoopPlay , index $index , value ${insertLoopPlay[index]}")
        return insertLoopPlay[index] == '1'

    }
    /**
     * Each helper touches only its own type's counter, so checks for one ad type never shift
     * another type's rotation.
     */
    private fun getAndIncrementRewardLoadCount():Int{
        return rewardLoadCount.getAndIncrement()
    }
    private fun getAndIncrementSplashLoadCount():Int{
        return splashLoadCount.getAndIncrement()
    }
    private fun getAndIncrementInsertLoadCount():Int{
        return insertLoadCount.getAndIncrement()
    }
    private fun getAndIncrementFeedLoadCount():Int{
        return feedLoadCount.getAndIncrement()
    }
}
