/*
 * Exposes the app name, version, client and project ID as strings, all of which AdConfig.toString
 * prints.
 */
package com.welveno.android.ad.core.config

interface AppInfoProvider {
    /**
     * 应用名称
     */
    val appName: String

    /**
     * 应用版本号
     */
    val version: String

    /**
     * 应用客户端
     */
    val appClient: String

    /**
     * 应用项目编号
     */
    val projectId: String
}
