package com.velvovik.internal.mediation

import ads.bridge.AdSize
import ads.bridge.AdType
import android.content.Context
import com.velvovik.mediation.MediationUnit

/**
 * What an agent knows of the waterfall or auction that holds it.
 */
interface AgentsManager {
    val adType: AdType?
    val bannerSize: AdSize?
    val context: Context?

    fun onAgentStateChanged(unit: MediationUnit)

    fun log(message: String, unit: MediationUnit, important: Boolean)

    fun warning(message: String, unit: MediationUnit)
}
