/*
 * Asks the device-identifier SDK for the OAID and reports it to callBack. InitSdk starts with this
 * object as its listener. The answer comes either through onSupport or, when InitSdk returns a
 * code other than OK or DELAY, directly as null.
 */
package com.welveno.android.ad.core

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.welveno.android.ad.utils.AdLog

/**
 * 通过设备标识 SDK 获取 oaid；callBack 恰好回调一次，取不到时为 null
 */
class OaidHelper(private val callBack: AppOaidCallBack) : IIdentifierListener {

    interface AppOaidCallBack {
        fun getOaidCallBack(oaid: String?)
    }

    fun getDeviceIds(context: Context, accessPem: String) {
        // A failed certificate setup is only logged, and InitSdk is still attempted.
        if (!MdidSdkHelper.InitCert(context, accessPem)) {
            AdLog.e("CJAdSdk.Init", "oaid sdk cert init failed.")
        }
        val code = MdidSdkHelper.InitSdk(context, true, this)
        // Only OK and DELAY answer through onSupport; every other code means no callback comes.
        if (code != MdidSdkHelper.INIT_INFO_RESULT_OK && code != MdidSdkHelper.INIT_INFO_RESULT_DELAY) {
            AdLog.e("CJAdSdk.Init", "oaid sdk init failed, code $code")
            callBack.getOaidCallBack(null)
        }
    }

    override fun onSupport(supplier: IdSupplier?) {
        // A missing supplier or an unsupported device gives null instead of an OAID.
        val oaid = if (supplier != null && supplier.isSupported()) supplier.getOAID() else null
        callBack.getOaidCallBack(oaid)
    }
}
