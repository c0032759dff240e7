// Stand-in for the short-drama SDK: its in-process event bus.
package com.bytedance.sdk.djx.utils.bus

import java.util.concurrent.CopyOnWriteArrayList

class DJXBus private constructor() {

    fun interface Listener {
        fun onBusEvent(event: Any)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun sendEvent(event: Any) {
        listeners.forEach { it.onBusEvent(event) }
    }

    companion object {
        private val instance = DJXBus()

        @JvmStatic
        fun getInstance() = instance
    }
}
