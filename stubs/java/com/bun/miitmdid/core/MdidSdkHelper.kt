// Stand-in for the device identifier SDK, a device's identifier service that cannot be had
// here. Its app certificate check cannot be made here, so it always refuses the certificate, and
// without one the SDK answers INIT_ERROR_CERT_ERROR and reports no identifiers.
package com.bun.miitmdid.core

import android.content.Context
import com.bun.miitmdid.interfaces.IIdentifierListener

object MdidSdkHelper {
    const val INIT_INFO_RESULT_OK = 1008610
    const val INIT_INFO_RESULT_DELAY = 1008614
    const val INIT_ERROR_CERT_ERROR = 1008616

    @JvmStatic
    fun InitCert(context: Context, cert: String?): Boolean = false

    @JvmStatic
    fun InitSdk(context: Context, isGetOAID: Boolean, listener: IIdentifierListener): Int =
        INIT_ERROR_CERT_ERROR
}
