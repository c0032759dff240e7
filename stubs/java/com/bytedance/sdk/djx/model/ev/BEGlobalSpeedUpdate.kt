// Stand-in for the short-drama SDK: the bus event telling players that the global speed changed.
package com.bytedance.sdk.djx.model.ev

class BEGlobalSpeedUpdate private constructor() {
    companion object {
        @JvmStatic
        fun build() = BEGlobalSpeedUpdate()
    }
}
