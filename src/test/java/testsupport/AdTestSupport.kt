package testsupport

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import adbackend.AdBackend
import com.welveno.android.ad.core.AdSdk
import com.welveno.android.ad.core.BidFloatManager
import com.welveno.android.ad.core.config.AdConfig
import com.welveno.android.ad.core.config.AdParamsProvider
import com.welveno.android.ad.core.config.AppInfoProvider
import com.welveno.android.ad.core.config.ChannelInfoProvider
import com.welveno.android.ad.core.splash.SplashAdView
import com.welveno.android.ad.repository.localcache.AdLocalCache
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetwork
import java.time.Duration

/**
 * Starts the replacement backend and initialises AdSdk once per JVM with test providers, the way
 * a host app does in Application.onCreate.
 */
object AdTestSupport {

    /** The state init reached before the privacy agreement (the backend's config asks for one). */
    var stateBeforeAgreement: AdSdk.AdInitState? = null
        private set

    private var attachedApp: Application? = null

    /** Ad ids a test may blank to make the ad network refuse a request. */
    class TestAdParams : AdParamsProvider {
        override val pangolinId = "5100001"
        override var splashAdId = "880001"
        override var rewardAdId = "880002"
        override var interstitialAdId = "880003"
        override var feedAdId = "880004"
        override var fullAdId = "880005"
        override val reSplashTimeLimit = 1000L
    }

    val adParams = TestAdParams()

    val adConfig by lazy {
        AdConfig(
            appInfoProvider = object : AppInfoProvider {
                override val appName = "Test App"
                override val version = "1.0.0"
                override val appClient = "android"
                override val projectId = "1"
            },
            adParamsProvider = adParams,
            channelInfoProvider = object : ChannelInfoProvider {
                override val channel = "001"
                override val realChannel = "001"
            },
            splashAdView = TestSplashAdView(),
            accessPem = "test-pem",
            umengAppKey = "test-umeng-key",
        )
    }

    /**
     * Initialises AdSdk on the first call, agrees to the privacy policy once init waits for it,
     * and returns the end state. Robolectric makes one Application per test where a process has
     * one, so later calls hand the process-wide activity callbacks to the current one.
     */
    fun initAdSdk(): AdSdk.AdInitState {
        AdBackend.start()
        val app = RuntimeEnvironment.getApplication()
        // Every media file the device is asked to play opens with default info (reset per test).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        if (stateBeforeAgreement == null) {
            attachedApp = app
            // A device always has an android id; Robolectric's settings start without one.
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test-android-id")
            AdSdk.init(app, adConfig)
            // The device's network is up: the connectivity service tells its callbacks so.
            val connectivity = app.getSystemService(ConnectivityManager::class.java)
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
            idleUntil { AdSdk.adInitState.value != AdSdk.AdInitState.Idle }
            stateBeforeAgreement = AdSdk.adInitState.value
            AdLocalCache.isPrivacyAgree = true
            idleUntil { AdSdk.adInitState.value.let { it == AdSdk.AdInitState.Success || it is AdSdk.AdInitState.Error } }
        } else if (attachedApp !== app) {
            attachedApp = app
            AdSdk.splashAdManager.registerActivityCallbacks(app)
            app.registerActivityLifecycleCallbacks(BidFloatManager())
        }
        return AdSdk.adInitState.value
    }

    /**
     * Runs the main looper, its clock moving along with real time, and gives background threads
     * real time until [condition] holds.
     */
    fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMs ms" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    class TestSplashAdView : SplashAdView {
        private var container: FrameLayout? = null
        override fun startProgressAnimation() {}
        override fun cancelProgressAnimation() {}
        override fun findSplashContainer(): FrameLayout = container!!
        override fun removeAllViewsInContainer() {
            container?.removeAllViews()
        }

        override fun createContentView(context: Context): View = FrameLayout(context).also { container = it }
    }
}
