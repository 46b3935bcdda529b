/*
 * Robolectric tests of how the interstitial waterfall treats its first network. Each test
 * registers one adapter with the mediation service, then initializes the SDK with that network
 * priced at 5.0 ahead of myTarget at 1.0, so myTarget is shown only when the first network is
 * passed over. The cases cover an SDK that fails at start, one that has not yet reported init, and
 * one whose ads never fill.
 */
package com.velvovik.internal.mediation

import ads.bridge.AdConfig
import ads.bridge.AdManager
import ads.bridge.AdPlacement
import ads.bridge.AdType
import ads.bridge.AdsSdk
import ads.bridge.FlakyAdapter
import ads.bridge.idle
import ads.bridge.runUntil
import ads.bridge.showAndReportNetwork
import android.app.Activity
import com.velvovik.adapters.mytarget.MyTargetInterstitialAd
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationNetworkAdapter
import com.velvovik.mediation.NetworkInfo
import config.AdsConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WaterfallRulesTest {

    /**
     * A network whose SDK initializes when told to, or fails for good at the SDK's start.
     */
    private class TestAdapter(net: String, private val fails: Boolean) : MediationNetworkAdapter(net) {
        override val requiredVersion = ""

        /**
         * A failing adapter asks for early init, so its initMain throws at the SDK's start; a
         * working one waits until the test calls onInitialized.
         */
        override fun isEarlyInit() = fails

        override fun getVersionAndVerify(): String? = null

        override fun initMain() {
            if (fails) throw IllegalStateException("No SDK")
        }

        /**
         * The identifier must be numeric, or toInt throws NumberFormatException.
         */
        override fun initInterstitial(info: NetworkInfo): MediationAgent = MyTargetInterstitialAd(info.identifier.toInt(), null)
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun start(adapter: MediationNetworkAdapter): AdManager {
        CoreServices.getMediation().register(adapter)
        val placements = listOf(
            AdPlacement(adapter.net, AdType.Interstitial, "21", 5.0),
            AdPlacement("myTarget", AdType.Interstitial, "22", 1.0)
        )
        return AdsSdk.initialize(activity, AdsConfig.Settings(), placements, AdConfig(false)).getManager()
    }

    @Test
    fun networkWhoseInitFailedForGoodIsPassedOver() {
        val manager = start(TestAdapter("Broken", fails = true))
        runUntil { manager.isAvailable(AdType.Interstitial) }
        assertEquals("myTarget", showAndReportNetwork(manager, activity))
    }

    @Test
    fun walkWaitsForANetworkStillInitializing() {
        val slow = TestAdapter("Slow", fails = false)
        val manager = start(slow)
        // Twenty idle steps without onInitialized must leave no ad available, which shows the walk
        // waits for the slow network rather than skipping to myTarget.
        idle(20)
        assertFalse(manager.isAvailable(AdType.Interstitial))
        slow.onInitialized()
        runUntil { manager.isAvailable(AdType.Interstitial) }
        assertEquals("Slow", showAndReportNetwork(manager, activity))
    }

    @Test
    fun walkGoesOnPastANetworkWithNoFill() {
        val manager = start(FlakyAdapter(Int.MAX_VALUE, 0))
        runUntil { manager.isAvailable(AdType.Interstitial) }
        assertEquals("myTarget", showAndReportNetwork(manager, activity))
    }
}
