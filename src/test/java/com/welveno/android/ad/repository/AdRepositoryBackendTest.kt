/*
 * Runs the real repository and its MMKV-backed caches against the replacement backend started in
 * setUp, then checks the cache values that each repository call leaves behind. keep records the
 * current value of a shared cache property, and tearDown writes every recorded value back, because
 * other test classes in this JVM read the same caches. Flows such as loadAdSwitchV5 are read with
 * last(), while the other calls return a Result directly.
 */
package com.welveno.android.ad.repository

import adbackend.AdBackend
import android.os.Parcel
import android.provider.Settings
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import com.welveno.android.ad.core.AdSdk
import com.welveno.android.ad.network.Result
import com.welveno.android.ad.repository.localcache.AdConfigCache
import com.welveno.android.ad.repository.localcache.AdLocalCache
import com.welveno.android.ad.repository.localcache.AdLoopPlayCache
import com.welveno.android.ad.repository.localcache.ReportBehaviorCache
import com.welveno.android.ad.repository.model.InsertBean
import java.net.URL
import kotlin.reflect.KMutableProperty0
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The real repository and caches against the replacement backend (data: adbackend/backend.json).
 */
@RunWith(RobolectricTestRunner::class)
class AdRepositoryBackendTest {
    private val repository = Repositories.adRepository
    private val restores = mutableListOf<() -> Unit>()

    /**
     * Captures the value now and adds a lambda that writes it back; tearDown runs these lambdas in
     * the order they were added.
     */
    private fun <T> keep(property: KMutableProperty0<T>) {
        val value = property.get()
        restores += { property.set(value) }
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The backend is started first so requests have somewhere to go, and MMKV is set up before
        // any cache is read; the cpuinfo-libs native library is loaded before any repository call.
        AdBackend.start()
        MMKV.initialize(app, MMKVLogLevel.LevelError)
        AdSdk.appContext = app
        System.loadLibrary("cpuinfo-libs")
        // The caches are shared with the other test classes of this JVM.
        listOf(AdConfigCache::isBlack, AdConfigCache::isCompliant, AdLocalCache::activeReported).forEach { keep(it) }
        listOf(AdConfigCache::businessId, AdConfigCache::blackType, AdLocalCache::oaid).forEach { keep(it) }
        listOf(AdLocalCache::totalCpm, AdLocalCache::currentTotalAdCount, AdLocalCache::currentAdValueCount).forEach { keep(it) }
        keep(ReportBehaviorCache::activatePlan)
    }

    @After
    fun tearDown() = restores.forEach { it() }

    @Test
    fun switchConfigIsSavedWithBusinessIdAndBlackFlag() = runBlocking {
        // last() waits for the flow's final value, which must be Success.
        assertTrue(repository.loadAdSwitchV5("switch-oaid-1").last() is Result.Success)
        val businessId = AdConfigCache.businessId
        assertTrue(businessId.isNotEmpty())
        assertFalse(AdConfigCache.isBlack)
        assertTrue(AdConfigCache.isCompliant)
        // The device keeps its business id.
        repository.loadAdSwitchV5("switch-oaid-1").last()
        assertEquals(businessId, AdConfigCache.businessId)
        // An oaid on the server's black list.
        repository.loadAdSwitchV5("black-oaid-0001").last()
        assertTrue(AdConfigCache.isBlack)
        assertEquals("1", AdConfigCache.blackType)
        // A device fact sent by the repository.
        Settings.Global.putInt(AdSdk.appContext.contentResolver, Settings.Global.ADB_ENABLED, 1)
        repository.loadAdSwitchV5("adb-oaid-1").last()
        Settings.Global.putInt(AdSdk.appContext.contentResolver, Settings.Global.ADB_ENABLED, 0)
        assertTrue(AdConfigCache.isBlack)
        assertEquals("2", AdConfigCache.blackType)
    }

    @Test
    fun blackListUpdateChangesIsBlack() = runBlocking {
        repository.loadAdSwitchV5("clean-oaid-2").last()
        // updateBlackId takes no argument; here the oaid it checks is whatever AdLocalCache holds.
        AdLocalCache.oaid = "black-oaid-0002"
        AdConfigCache.isBlack = false
        assertTrue(repository.updateBlackId() is Result.Success)
        assertTrue(AdConfigCache.isBlack)
        // The server's answer wins over the flag the client sends.
        AdLocalCache.oaid = "clean-oaid-2"
        repository.updateBlackId()
        assertFalse(AdConfigCache.isBlack)
    }

    @Test
    fun loopPlayPatternsDriveLocalLoadsInTurn() = runBlocking {
        assertTrue(repository.loadAdLoopConfig() is Result.Success)
        assertEquals("110", AdLoopPlayCache.videoLoopPlay)
        assertTurns("110", AdLoopPlayCache::canLoadLocalReward)
        assertTurns("10", AdLoopPlayCache::canLoadLocalFeed)
        assertTurns("100", AdLoopPlayCache::canLoadLocalSplash)
        assertTurns("1", AdLoopPlayCache::canLoadLocalInsert)
    }

    /** The counters live for the process, so a cycle may start anywhere in the pattern. */
    private fun assertTurns(pattern: String, canLoad: () -> Boolean) {
        // Calls canLoad twice the pattern length and writes 1 or 0 per call; for 110, six calls
        // starting at the second step give 101101, which is found in 110110110.
        val turns = (1..pattern.length * 2).joinToString("") { if (canLoad()) "1" else "0" }
        // Repeating the pattern three times covers every start offset for a window of twice its
        // length.
        assertTrue("$pattern: $turns", pattern.repeat(3).contains(turns))
    }

    @Test
    fun launchSavesBehaviourConfigAndActivationFollowsPlans() = runBlocking {
        assertTrue(repository.launchApp("launch-oaid") is Result.Success)
        // The launch config from the backend sets plan 2 with a threshold of 100.
        assertEquals(2, ReportBehaviorCache.activatePlan)
        assertEquals(100, ReportBehaviorCache.delayActivateCpm)
        AdLocalCache.activeReported = false
        // Plan 2: the total cpm reaches delayActivateCpm.
        AdLocalCache.totalCpm = 99
        assertFalse(ReportBehaviorCache.canReportActive())
        AdLocalCache.totalCpm = 100
        assertTrue(ReportBehaviorCache.canReportActive())
        // Plan 4: 1..topAdCount (10) ads counted, at least adValueCount (2) of them of value.
        ReportBehaviorCache.activatePlan = 4
        // A count of zero fails however many ads are of value, since at least one ad must be
        // counted.
        AdLocalCache.currentTotalAdCount = 0
        AdLocalCache.currentAdValueCount = 5
        assertFalse(ReportBehaviorCache.canReportActive())
        AdLocalCache.currentTotalAdCount = 10
        AdLocalCache.currentAdValueCount = 1
        assertFalse(ReportBehaviorCache.canReportActive())
        AdLocalCache.currentAdValueCount = 2
        assertTrue(ReportBehaviorCache.canReportActive())
        // 11 is above topAdCount, so it fails even with enough ads of value; back at 10,
        // activeReported alone blocks the report.
        AdLocalCache.currentTotalAdCount = 11
        assertFalse(ReportBehaviorCache.canReportActive())
        AdLocalCache.currentTotalAdCount = 10
        AdLocalCache.activeReported = true
        assertFalse(ReportBehaviorCache.canReportActive())
    }

    @Test
    fun randomAndUnknownIdLocalAds() = runBlocking {
        val feed = repository.loadRandomFeed() as Result.Success
        val image = URL(feed.data.topUrl).openStream().use { it.readBytes() }
        // Bytes 1 to 3 of a PNG file are the letters PNG, so the top url serves a real PNG image.
        assertEquals("PNG", String(image, 1, 3))
        val insert = repository.loadInsertAd("i2") as Result.Success
        assertTrue(insert.data.isVideo)
        // It travels to LocalInsertAdActivity as a Parcelable extra.
        val parcel = Parcel.obtain()
        insert.data.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // Writing the bean and reading it back must give an equal bean.
        assertEquals(insert.data, InsertBean.createFromParcel(parcel))
        val unknown = repository.loadFeedAd("no-such-id") as Result.Error
        // The backend answers an unknown id with 404, which reaches the error code.
        assertEquals(404, unknown.error.errorCode)
    }
}
