package com.velvovik.internal.mediation

import ads.bridge.AdSize
import com.velvovik.mediation.NetworkInfo
import org.json.JSONObject

/**
 * A network placement: network display name, placement id, waterfall priority and the remote
 * settings of the placement.
 */
class DefaultNetworkInfo(
    override val displayName: String = "",
    override val identifier: String = "",
    override val priority: Int = 0,
    private var remote: JSONObject? = null
) : NetworkInfo {

    /**
     * Drops the remote settings once the placement's agent was made from them.
     */
    override fun reset() {
        remote = null
    }

    /**
     * The settings key, e.g. "rtb_banner", "rtb_banner_mrec" or "rtb_inter".
     */
    override fun key(name: String, type: Int, size: AdSize?, mrec: Boolean, lead: Boolean): String {
        val format = when (type) {
            1 -> "banner"
            2 -> "inter"
            4 -> "reward"
            else -> "native"
        }
        val suffix = when {
            mrec && size == AdSize.MEDIUM_RECTANGLE -> "_mrec"
            lead && size == AdSize.LEADERBOARD -> "_lead"
            else -> ""
        }
        return name + "_" + format + suffix
    }

    fun findRemoteField(name: String, type: Int, size: AdSize?, mrec: Boolean, lead: Boolean): String =
        remote?.optString(key(name, type, size, mrec, lead)) ?: ""

    override fun toJson(): JSONObject = JSONObject()
        .put("net", displayName).put("id", identifier).put("priority", priority).put("remote", remote)
}
