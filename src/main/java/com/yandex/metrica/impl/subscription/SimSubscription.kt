package com.yandex.metrica.impl.subscription

/** One active SIM subscription. */
data class SimSubscription(
    val mcc: Int?,
    val mnc: Int?,
    val isRoaming: Boolean,
    val carrierName: String?
)
