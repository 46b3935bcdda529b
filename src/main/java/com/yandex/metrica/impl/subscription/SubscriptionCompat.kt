package com.yandex.metrica.impl.subscription

import android.annotation.TargetApi
import android.os.Build
import android.telephony.SubscriptionInfo

/** MCC and MNC from the string getters of API 29, which replace the integer ones. */
@TargetApi(Build.VERSION_CODES.Q)
internal object SubscriptionCompat {

    fun getMcc(info: SubscriptionInfo): Int? = info.mccString?.toIntOrNull()

    fun getMnc(info: SubscriptionInfo): Int? = info.mncString?.toIntOrNull()
}
