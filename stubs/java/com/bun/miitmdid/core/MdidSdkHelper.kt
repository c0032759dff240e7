// Stand-in for the device identifier SDK, a device's identifier service that cannot be had
// here. Its app certificate check cannot be made here, so it always refuses the certificate. The
// device's OAID is the system property device.oaid: when it is set, InitSdk answers it through
// onSupport with a supported IdSupplier; when it is unset, the SDK answers INIT_ERROR_CERT_ERROR
// and reports no identifiers.
package com.bun.miitmdid.core

import android.content.Context
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

object MdidSdkHelper {
    const val INIT_INFO_RESULT_OK = 1008610
    const val INIT_INFO_RESULT_DELAY = 1008614
    const val INIT_ERROR_CERT_ERROR = 1008616

    @JvmStatic
    fun InitCert(context: Context, cert: String?): Boolean = false

    @JvmStatic
    fun InitSdk(context: Context, isGetOAID: Boolean, listener: IIdentifierListener): Int {
        val oaid = System.getProperty("device.oaid")?.takeIf { it.isNotEmpty() } ?: return INIT_ERROR_CERT_ERROR
        listener.onSupport(object : IdSupplier {
            override fun isSupported(): Boolean = true

            override fun getOAID(): String = oaid
        })
        return INIT_INFO_RESULT_OK
    }
}
