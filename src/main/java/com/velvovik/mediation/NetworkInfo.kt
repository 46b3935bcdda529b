package com.velvovik.mediation

import ads.bridge.AdSize
import org.json.JSONException

interface NetworkInfo {

    fun reset()
    fun getIdentifier(): String
    fun getPriority(): Int
    /**
     * This builds a lookup key for a setting name and type. The size, mrec and lead arguments are
     * optional.
     */
    fun key(name: String, type: Int, size: AdSize? = null, mrec: Boolean = false, lead: Boolean = false): String
    fun getDisplayName(): String

    @Throws(JSONException::class)
    fun toJson(): NetworkInfoJson
}
