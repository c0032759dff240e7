// Stand-in for the short-drama SDK's detector interface package: the types through which its
// detector service reports ad screens and payment SDKs. The service itself is the project's own
// DetectorServiceImpl.
package com.bytedance.sdk.commonsdk.api.detector_api

import android.content.Context
import android.os.Bundle

/** An ad screen: activities whose class name matches actNameRegex as a whole show ads of adType. */
class AdActInfo(val actNameRegex: String, val adType: Int)

class InitConfig(val context: Context, val adActInfos: List<AdActInfo>?)

enum class AdEventType { AD_EVENT_SHOW, AD_EVENT_CLOSE }

/** extra holds activity_name and, for a close, duration in milliseconds. */
class AdEvent(val eventType: AdEventType, val adType: Int, val extra: Bundle)

class DetectResult<T>(val isSuccess: Boolean, val code: Int, val data: T?)

class IAPSdkEvent(val eventId: Int, val params: Map<String, Any>) {
    enum class IAPSdk { IAP_SDK_ALIPAY, IAP_SDK_WX }
}

interface IAdObserver {
    fun onAdEvent(event: AdEvent)
}

interface IIAPObserver {
    fun onIAPSdkDetectedEvent(event: IAPSdkEvent)
}

interface IDetectCallback<T> {
    fun onSuccess(result: T)

    fun onFail(code: Int, msg: String)
}

interface IPangrowthDetectorService {
    fun init(config: InitConfig)

    fun registerAdObserver(observer: IAdObserver)

    fun unregisterAdObserver(observer: IAdObserver)

    fun detectAd(): DetectResult<AdEvent>

    fun detectAdDelay(delayMs: Long, callback: IDetectCallback<DetectResult<AdEvent>>)

    fun registerIAPObserver(observer: IIAPObserver)

    fun unregisterIAPObserver(observer: IIAPObserver)

    fun detectIAPSdk(): List<IAPSdkEvent.IAPSdk>
}
