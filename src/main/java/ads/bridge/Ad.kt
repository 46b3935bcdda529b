/*
 * Describes one ad's network, price, type and creative, and whether it is cached.
 */
package ads.bridge

interface Ad {
    val identifier: String
    val network: String
    val cpm: Double
    val adType: AdType
    val creativeIdentifier: String?
    fun isAdCached(): Boolean
    val priceAccuracy: Int
}
