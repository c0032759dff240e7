/*
 * Holds one AdRepository, an AdRepositoryImpl built on first read under lazy's synchronized
 * default.
 */
package com.welveno.android.ad.repository

import com.welveno.android.ad.repository.impl.AdRepositoryImpl

/**
 * 延迟初始化，防止多次初始化
 */
object Repositories {
    val adRepository: AdRepository by lazy {
        AdRepositoryImpl()
    }
}
