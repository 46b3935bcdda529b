package com.velvovik.internal.mediation

import ads.bridge.AdSize
import ads.bridge.AdType
import android.content.Context
import com.velvovik.mediation.MediationAgent2

/**
 * What an agent knows of the waterfall or auction that holds it.
 */
interface AgentsManager {
    val adType: AdType?
    val bannerSize: AdSize?
    val context: Context?

    fun onAgentStateChanged(unit: MediationAgent2)

    fun log(message: String, unit: MediationAgent2, important: Boolean)

    fun warning(message: String, unit: MediationAgent2)
}
