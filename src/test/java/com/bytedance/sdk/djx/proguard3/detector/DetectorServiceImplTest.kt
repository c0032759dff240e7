/*
 * Drives DetectorServiceImpl with real activity lifecycles under Robolectric. Activities whose
 * class name matches the configured pattern count as ads of type 3. Observers get a show event on
 * first resume, and on destroy a close event whose duration counts only resumed time. Before init,
 * detection fails with code 10001, and after init a delayed detection answers once the main
 * looper's clock passes the delay. The OpenAuthTask class in the test sources makes the payment
 * SDK check report Alipay.
 */
package com.bytedance.sdk.djx.proguard3.detector

import android.app.Activity
import android.os.Looper
import com.bytedance.sdk.commonsdk.api.detector_api.AdActInfo
import com.bytedance.sdk.commonsdk.api.detector_api.AdEvent
import com.bytedance.sdk.commonsdk.api.detector_api.AdEventType.AD_EVENT_CLOSE
import com.bytedance.sdk.commonsdk.api.detector_api.AdEventType.AD_EVENT_SHOW
import com.bytedance.sdk.commonsdk.api.detector_api.DetectResult
import com.bytedance.sdk.commonsdk.api.detector_api.IAPSdkEvent
import com.bytedance.sdk.commonsdk.api.detector_api.IAdObserver
import com.bytedance.sdk.commonsdk.api.detector_api.IDetectCallback
import com.bytedance.sdk.commonsdk.api.detector_api.IIAPObserver
import com.bytedance.sdk.commonsdk.api.detector_api.InitConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DetectorServiceImplTest {
    /**
     * Its class name matches the pattern ".*FakeAdActivity" given to init, while a plain Activity
     * does not.
     */
    class FakeAdActivity : Activity()

    /**
     * JUnit creates a new test instance for each test, so every test starts with an empty event
     * list.
     */
    private val events = mutableListOf<AdEvent>()
    private val observer = object : IAdObserver {
        override fun onAdEvent(event: AdEvent) {
            events += event
        }
    }

    private fun initService() = DetectorServiceImpl().apply {
        // A single rule: any activity class name matching this regex counts as ad type 3.
        init(InitConfig(RuntimeEnvironment.getApplication(), listOf(AdActInfo(".*FakeAdActivity", 3))))
    }

    @Test
    fun adActivityShowsOnFirstResumeAndClosesWithDurationOnDestroy() {
        val service = initService()
        service.registerAdObserver(observer)
        // A plain Activity does not match the pattern, so the assert below sees only the fake ad's
        // event.
        Robolectric.buildActivity(Activity::class.java).setup()
        val ad = Robolectric.buildActivity(FakeAdActivity::class.java).setup()
        assertEquals(listOf(AD_EVENT_SHOW), events.map { it.eventType })
        assertEquals(3, events[0].adType)
        // detectAd reports success while an ad activity is open.
        assertTrue(service.detectAd().isSuccess)
        // The clock advances 400 ms while resumed, 1000 ms while paused and 100 ms while resumed
        // again, so the close event should carry roughly 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        ad.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        ad.resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        ad.pause().stop().destroy()
        assertEquals(listOf(AD_EVENT_SHOW, AD_EVENT_CLOSE), events.map { it.eventType })
        // Only resumed time counts: 400 + 100 ms, not the second paused in between.
        assertTrue(events[1].extra.getLong("duration") in 500L until 1000L)
        // After the ad activity is destroyed, detectAd reports 20001 instead of success.
        assertEquals(20001, service.detectAd().code)
    }

    @Test
    fun detectionFailsBeforeInitAndAnswersAfterDelayOnceInitialised() {
        val service = DetectorServiceImpl()
        service.registerAdObserver(observer)
        // Before init, detectAd reports code 10001.
        assertEquals(10001, service.detectAd().code)
        val results = mutableListOf<Any>()
        val callback = object : IDetectCallback<DetectResult<AdEvent>> {
            override fun onSuccess(result: DetectResult<AdEvent>) {
                results += result
            }

            override fun onFail(code: Int, msg: String) {
                results += code
            }
        }
        // Even with no delay, the uninitialised service fails at once through onFail with 10001
        // and posts nothing.
        service.detectAdDelay(0, callback)
        assertEquals(listOf<Any>(10001), results)

        service.init(InitConfig(RuntimeEnvironment.getApplication(), listOf(AdActInfo(".*FakeAdActivity", 3))))
        Robolectric.buildActivity(FakeAdActivity::class.java).setup()
        // The observer registered before init receives no event for this activity.
        assertTrue(events.isEmpty())
        service.detectAdDelay(200, callback)
        // With a 200 ms delay, nothing has reached the callback yet beyond the earlier failure.
        assertEquals(1, results.size)
        // Once the clock passes the delay, the callback gets a successful result that carries the
        // show event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val found = results[1] as DetectResult<*>
        assertTrue(found.isSuccess)
        assertEquals(AD_EVENT_SHOW, (found.data as AdEvent).eventType)
    }

    @Test
    fun detectIAPSdkListsPresentPaymentSdksAndTellsObservers() {
        val service = DetectorServiceImpl()
        val iapEvents = mutableListOf<IAPSdkEvent>()
        service.registerIAPObserver(object : IIAPObserver {
            override fun onIAPSdkDetectedEvent(event: IAPSdkEvent) {
                iapEvents += event
            }
        })
        // Only Alipay is reported, because OpenAuthTask in the test sources puts that SDK on the
        // class path.
        assertEquals(listOf(IAPSdkEvent.IAPSdk.IAP_SDK_ALIPAY), service.detectIAPSdk())
        // Detection also tells each IAP observer once, with event id 2001 and the same list under
        // sdk_list.
        assertEquals(2001, iapEvents.single().eventId)
        assertEquals(listOf(IAPSdkEvent.IAPSdk.IAP_SDK_ALIPAY), iapEvents.single().params["sdk_list"])
        assertFalse(iapEvents.single().params.isEmpty())
    }
}
