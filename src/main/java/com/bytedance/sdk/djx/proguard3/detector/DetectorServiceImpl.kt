/*
 * Delegates ad detection to an AdActTracker and IAP SDK detection to an IapSdkDetector. Ad
 * observer and ad detection calls need init first: before it, registration is ignored and
 * detection reports code 10001. The IAP methods work at any time.
 */
package com.bytedance.sdk.djx.proguard3.detector

import com.bytedance.sdk.commonsdk.api.detector_api.AdEvent
import com.bytedance.sdk.commonsdk.api.detector_api.DetectResult
import com.bytedance.sdk.commonsdk.api.detector_api.IAPSdkEvent
import com.bytedance.sdk.commonsdk.api.detector_api.IAdObserver
import com.bytedance.sdk.commonsdk.api.detector_api.IDetectCallback
import com.bytedance.sdk.commonsdk.api.detector_api.IIAPObserver
import com.bytedance.sdk.commonsdk.api.detector_api.IPangrowthDetectorService
import com.bytedance.sdk.commonsdk.api.detector_api.InitConfig
import com.bytedance.sdk.djx.proguard3.adtrack.AdActTracker
import com.bytedance.sdk.djx.proguard3.iapdetect.IapSdkDetector

class DetectorServiceImpl : IPangrowthDetectorService {
    /**
     * Volatile so the flag set by init on one thread is seen by calls on other threads.
     */
    @Volatile
    private var initialized = false
    private var initConfig: InitConfig? = null
    private val iapObservers = ArrayList<IIAPObserver>()
    private val adTracker = AdActTracker()
    /**
     * The detector is handed this same list instance, so IAP observers registered later are in the
     * list it holds.
     */
    private val iapDetector = IapSdkDetector(iapObservers)

    override fun init(config: InitConfig) {
        initConfig = config
        adTracker.init(config)
        // Set only after the tracker is initialized, so ad calls pass the guard once the lifecycle
        // listener is in place.
        initialized = true
    }

    override fun registerAdObserver(observer: IAdObserver) {
        if (!initialized) return
        adTracker.addObserver(observer)
    }

    override fun unregisterAdObserver(observer: IAdObserver) {
        if (!initialized) return
        adTracker.removeObserver(observer)
    }

    override fun detectAd(): DetectResult<AdEvent> {
        if (!initialized) {
            return DetectResult(false, 10001, null)
        }
        return adTracker.detectCurrentAd()
    }

    override fun detectAdDelay(delayMs: Long, callback: IDetectCallback<DetectResult<AdEvent>>) {
        if (!initialized) {
            // Reports failure through the callback, with the same 10001 code that detectAd
            // returns.
            callback.onFail(10001, "")
            return
        }
        adTracker.detectAdDelayed(delayMs, callback)
    }

    override fun registerIAPObserver(observer: IIAPObserver) {
        iapObservers.add(observer)
    }

    override fun unregisterIAPObserver(observer: IIAPObserver) {
        iapObservers.remove(observer)
    }

    override fun detectIAPSdk(): List<IAPSdkEvent.IAPSdk> {
        return iapDetector.detectSdks()
    }
}
