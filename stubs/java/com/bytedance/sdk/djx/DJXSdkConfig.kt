// Stand-in for the short-drama SDK: the settings handed to DJXSdk.init.
package com.bytedance.sdk.djx

class DJXSdkConfig private constructor(val debug: Boolean, val newUser: Boolean) {

    var privacyController: IDJXPrivacyController? = null
        private set

    fun setPrivacyController(controller: IDJXPrivacyController) {
        privacyController = controller
    }

    class Builder {
        private var debug = false
        private var newUser = true

        fun debug(debug: Boolean) = apply { this.debug = debug }

        fun newUser(newUser: Boolean) = apply { this.newUser = newUser }

        fun build() = DJXSdkConfig(debug, newUser)
    }
}
