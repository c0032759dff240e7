/*
 * Supplies the user ID. The companion's Empty instance is AdConfig's default and returns an empty
 * string on every read.
 */
package com.welveno.android.ad.core.config

interface UserIdProvider {

    val userId: String

    companion object {
        val Empty: UserIdProvider = object : UserIdProvider {
            override val userId: String
                get() = ""

        }
    }
}
