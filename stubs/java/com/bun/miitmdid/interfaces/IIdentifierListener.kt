// Stand-in for the device identifier SDK, a device's identifier service that cannot be had
// here: the listener that receives the identifiers.
package com.bun.miitmdid.interfaces

interface IIdentifierListener {
    fun onSupport(supplier: IdSupplier?)
}

interface IdSupplier {
    fun isSupported(): Boolean

    fun getOAID(): String?
}
