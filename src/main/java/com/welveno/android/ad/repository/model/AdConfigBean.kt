/*
 * Holds the ad config as raw strings and, via save, writes each one into AdConfigCache as a flag
 * or string, filling a fixed value for null fields.
 */
package com.welveno.android.ad.repository.model

import androidx.annotation.Keep
import com.welveno.android.ad.repository.localcache.AdConfigCache

@Keep
data class AdConfigBean(
    /** 是否用户加白，1：已经加白，其他：没有加白 */
    val isBlack: String?,

    /** 是否走合规流程，1：走 0：不走 */
    val isCompliant: String?,

    /** 合规通过后是否初始化广告组件，1：初始化 0：不初始化，为空时按初始化处理 */
    val compliantAdInit: String?,

    /** 业务id，为空时按空字符串保存 */
    val businessId: String?,

    /** 加白方式，为空时按 0 保存 */
    val blackType: String?,
) {
    fun save() {
        AdConfigCache.isBlack = this.isBlack == "1"
        AdConfigCache.isCompliant = this.isCompliantFlag()
        // Null counts as "1", so a missing field keeps ad init on; "0" or any other string turns
        // it off.
        AdConfigCache.compliantAdInit = this.compliantAdInit == null || this.compliantAdInit == "1"
        AdConfigCache.businessId = this.businessId ?: ""
        AdConfigCache.blackType = this.blackType ?: "0"
    }

    companion object {
        /**
         * Saving Default writes the same cache values as saving a bean whose fields are all null.
         */
        val Default = AdConfigBean("0", "0", "1", "", "0")
    }

    private fun isCompliantFlag(): Boolean {
        return this.isCompliant == "1"
    }
}
