package ads.bridge

/**
 * One network placement of the mediation: the network's display name ("myTarget", "Mintegral"),
 * the ad type, the network's placement id (myTarget: the slot id; Mintegral: "placementId/unitId"),
 * the waterfall's cpm for it, and whether it bids in the auction instead.
 */
class AdPlacement @JvmOverloads constructor(
    val network: String,
    val type: AdType,
    val id: String,
    val cpm: Double = 0.0,
    val bidding: Boolean = false
)
