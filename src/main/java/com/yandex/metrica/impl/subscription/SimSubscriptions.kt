/*
 * Lists the device's active SIM subscriptions from the system SubscriptionManager and maps each
 * one to a SimSubscription holding MCC, MNC, roaming flag and carrier name.
 */
package com.yandex.metrica.impl.subscription

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import com.yandex.metrica.DoNotInline

@TargetApi(Build.VERSION_CODES.M)
@DoNotInline
object SimSubscriptions {
    /**
     * Lets Java callers invoke this as a static method on SimSubscriptions.
     */
    @JvmStatic
    fun getActiveSubscriptions(context: Context): List<SimSubscription> {
        // When this call yields null, whether from the helper or a null info list, the elvis at
        // the end returns an empty list, so callers never receive null.
        return ServiceHelper.callSystemService(
            { manager: SubscriptionManager -> manager.activeSubscriptionInfoList },
            context,
            Context.TELEPHONY_SUBSCRIPTION_SERVICE,
            "getting active subcription info list",
            "SubscriptionManager"
        )?.map { info ->
            SimSubscription(
                // From API 29 on, MCC and MNC are read through the compat helper
                mcc = if (ServiceHelper.isApiAtLeast(Build.VERSION_CODES.Q)) {
                    SubscriptionCompat.getMcc(info)
                } else {
                    info.mcc
                },
                mnc = if (ServiceHelper.isApiAtLeast(Build.VERSION_CODES.Q)) {
                    SubscriptionCompat.getMnc(info)
                } else {
                    info.mnc
                },
                isRoaming = info.dataRoaming == SubscriptionManager.DATA_ROAMING_ENABLE,
                carrierName = info.carrierName?.toString()
            )
        } ?: emptyList()
    }
}
