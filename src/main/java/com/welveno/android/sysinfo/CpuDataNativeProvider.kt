/*
 * Declares native functions that report CPU details: the name, the core count, NEON support and
 * the cache arrays for levels L1 to L4, each of which may be null. initLibrary is also declared
 * here.
 */
package com.welveno.android.sysinfo

object CpuDataNativeProvider {
    /** 获取CPU名称 */
    external fun getCpuName(): String

    /** 获取CPU的核心数量 */
    external fun getNumberOfCores(): Int

    /** 是否支持ARM NEON指令集 */
    external fun hasArmNeon(): Boolean

    /** 获取CPU的L1i缓存（i-cache），用于存储指令 */
    external fun getL1iCaches(): IntArray?

    /** 获取CPU的L1d缓存（d-cache），用于存储数据 */
    external fun getL1dCaches(): IntArray?

    /** 获取CPU的L2缓存 */
    external fun getL2Caches(): IntArray?

    /** 获取CPU的L3缓存 */
    external fun getL3Caches(): IntArray?

    /** 获取CPU的L4缓存 */
    external fun getL4Caches(): IntArray?

    /** 初始化本地库 */
    external fun initLibrary()
}
