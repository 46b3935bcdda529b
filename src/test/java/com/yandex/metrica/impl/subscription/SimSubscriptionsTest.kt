/*
 * Checks that SimSubscriptions reads the active subscriptions from Robolectric's
 * SubscriptionManager shadow, in list order, into SimSubscription values.
 */
package com.yandex.metrica.impl.subscription

import android.content.Context
import android.telephony.SubscriptionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

@RunWith(RobolectricTestRunner::class)
class SimSubscriptionsTest {

    @Test
    fun listsActiveSubscriptionsFromTheSubscriptionManager() {
        val context: Context = RuntimeEnvironment.getApplication()
        shadowOf(context.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(
            listOf(
                SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("250").setMnc("01").setCarrierName("Carrier A").setDataRoaming(1).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setMcc("310").setMnc("260").setDataRoaming(0).buildSubscriptionInfo()
            )
        )

        // The mcc and mnc strings become numbers ("01" gives 1), data roaming 1 maps to true and 0
        // to false, and the second SIM's missing carrier name stays null.
        assertEquals(
            listOf(SimSubscription(250, 1, true, "Carrier A"), SimSubscription(310, 260, false, null)),
            SimSubscriptions.getActiveSubscriptions(context)
        )
    }
}
