/*
 * Holds mutable event name strings that are readable from Java as fields, together with a listener
 * whose setter is private, so outside code can only read it.
 */
package com.velvovik.sdk.base

import android.os.Bundle
import java.lang.reflect.InvocationTargetException

object AdEventBus {

    @JvmField
    var eventTargetAd = "PSVTargetAd"
    @JvmField
    var eventImpression = "CAS_Impression"
    @JvmField
    var eventFail = "CAS_Fail"
    @JvmField
    var eventPsv = "PSV_AdEvent"

    var listener: AdEventListener? = null
        private set

    interface AdEventListener {

        @Throws(IllegalAccessException::class, InvocationTargetException::class)
        fun onEvent(name: String, params: Bundle)

    }
}
