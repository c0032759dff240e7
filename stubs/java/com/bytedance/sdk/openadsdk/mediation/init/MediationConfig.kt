// Stand-in for the ad network SDK's mediation settings: an ad service that cannot be had here.
// The settings are accepted and not used. Only the members that the project calls.
package com.bytedance.sdk.openadsdk.mediation.init

class MediationConfigUserInfoForSegment {
    var userId: String? = null
    var channel: String? = null
}

class MediationConfig private constructor() {
    class Builder {
        fun setMediationConfigUserInfoForSegment(info: MediationConfigUserInfoForSegment) = this
        fun setOpenAdnTest(openAdnTest: Boolean) = this
        fun setPublisherDid(did: String) = this
        fun setHttps(https: Boolean) = this
        fun build() = MediationConfig()
    }
}
