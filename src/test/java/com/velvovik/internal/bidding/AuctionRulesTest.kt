/*
 * Robolectric tests of bidding against a price floor. The first test asks a Mintegral bid unit to
 * bid with a floor of 2.0 and expects a cpm above it. The second expects a waterfall placement
 * priced at 5.0 to be shown ahead of a bidding placement. Each test starts the SDK itself through
 * AdsSdk.initialize with the Robolectric activity, and waits with runUntil for the unit or manager
 * to have an ad before asserting.
 */
package com.velvovik.internal.bidding

import ads.bridge.AdConfig
import ads.bridge.AdPlacement
import ads.bridge.AdType
import ads.bridge.AdsSdk
import ads.bridge.idle
import ads.bridge.runUntil
import ads.bridge.showAndReportNetwork
import android.app.Activity
import com.mbridge.msdk.out.MBridgeIds
import com.velvovik.adapters.mintegral.MintegralBidAd
import com.velvovik.internal.mediation.DefaultNetworkInfo
import com.velvovik.mediation.bidding.BidRequestData
import config.AdsConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuctionRulesTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun bidRequestCarriesThePriceFloor() {
        AdsSdk.initialize(activity, AdsConfig.Settings(), emptyList(), AdConfig(false))
        val unit = MintegralBidAd(2, DefaultNetworkInfo("Mintegral", "p/u"), MBridgeIds("p", "u"), null)
        unit.requestBid(BidRequestData(activity, 2.0))
        runUntil { unit.isAdCached() }
        // The bid clears the floor that the request carried to the network.
        assertTrue(unit.cpm > 2.0)
    }

    @Test
    fun waterfallAdPayingMoreThanTheBidIsShown() {
        val placements = listOf(
            AdPlacement("myTarget", AdType.Interstitial, "31", 5.0),
            AdPlacement("Mintegral", AdType.Interstitial, "p/u", bidding = true)
        )
        val manager = AdsSdk.initialize(activity, AdsConfig.Settings(), placements, AdConfig(false)).getManager()
        runUntil { manager.isAvailable(AdType.Interstitial) }
        // Idling after the first ad is available lets the bidding placement finish too, so the
        // check is about price and not about which placement loaded first.
        idle(20)
        assertEquals("myTarget", showAndReportNetwork(manager, activity))
    }
}
