/*
 * Checks by reflection whether the Alipay and WeChat payment SDK classes can be loaded and reports
 * the result. detectSdks runs both checks, collects an enum value for each SDK found, and only
 * when at least one is found sends every observer an IAPSdkEvent whose params hold that list under
 * sdk_list; the list is returned either way.
 */
package com.bytedance.sdk.djx.proguard3.iapdetect

import android.text.TextUtils
import com.bytedance.sdk.commonsdk.api.detector_api.IAPSdkEvent
import com.bytedance.sdk.commonsdk.api.detector_api.IIAPObserver

class IapSdkDetector(private val observers: List<IIAPObserver>) {

    companion object {

    }

    private fun hasWxSdk(): Boolean {
        return try {
            isClassPresent("com.tencent.mm.opensdk.openapi.WXAPIFactory")
        } catch (e: Exception) {
            false
        }
    }

    private fun hasAlipaySdk(): Boolean {
        return try {
            isClassPresent("com.alipay.sdk.app.OpenAuthTask")
        } catch (e: Exception) {
            false
        }
    }

    private fun isClassPresent(className: String?): Boolean {
        if (TextUtils.isEmpty(className)) {
            return false
        }
        return try {
            // Class.forName loads the class; a missing class surfaces as ClassNotFoundException,
            // and the callers' wider catch maps any other Exception to false as well.
            Class.forName(className.toString())
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    fun detectSdks(): List<IAPSdkEvent.IAPSdk> {
        val result = mutableListOf<IAPSdkEvent.IAPSdk>()
        // 2001 once at least one payment SDK is present, otherwise 2002
        var eventId = 2002
        // Alipay is checked first, so with both SDKs present the list is [ALIPAY, WX].
        if (hasAlipaySdk()) {
            eventId = 2001
            result.add(IAPSdkEvent.IAPSdk.IAP_SDK_ALIPAY)
        }
        if (hasWxSdk()) {
            eventId = 2001
            result.add(IAPSdkEvent.IAPSdk.IAP_SDK_WX)
        }
        val params = mapOf(
            Pair("sdk_list", result)
        )
        if (eventId == 2001) {
            for (observer in observers) {
                // Each observer gets its own event object, but all of them share the same params
                // map and result list.
                observer.onIAPSdkDetectedEvent(IAPSdkEvent(eventId, params))
            }
        }
        return result

    }
}
