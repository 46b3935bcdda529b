package com.velvovik.adapters.mintegral

import ads.bridge.AdSize
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBridgeIds
import com.velvovik.mediation.MediationNetworkAdapter
import com.velvovik.mediation.NetworkInfo
import com.velvovik.mediation.bidding.BiddingUnit

/**
 * The Mintegral network, bidding only: a placement id is "placementId/unitId".
 */
class MintegralAdapter : MediationNetworkAdapter("Mintegral") {

    override val requiredVersion = "16.5.21"

    override fun getVersionAndVerify(): String? = requiredVersion

    override fun getAdapterVersion() = "16.5.21.0"

    override fun initMain() = onInitialized()

    override fun initBidding(adType: Int, info: NetworkInfo, adSize: AdSize): BiddingUnit {
        val ids = info.identifier.split('/')
        val bannerSize = if (adType == 1) BannerSize(adSize.getWidth(), adSize.getHeight()) else null
        // A native placement bids as type 1 without a banner size.
        return MintegralBidAd(if (adType == 8) 1 else adType, info, MBridgeIds(ids.first(), ids.last()), bannerSize)
    }
}
