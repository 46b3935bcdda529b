/*
 * Describes a mediation network for an agent: identifier, display name, priority, a key from a
 * name, type and size options, and JSON export.
 */
package com.velvovik.mediation

import ads.bridge.AdSize
import org.json.JSONException
import org.json.JSONObject

interface NetworkInfo {

    fun reset()
    val identifier: String
    val priority: Int
    fun key(name: String, type: Int, size: AdSize? = null, mrec: Boolean = false, lead: Boolean = false): String
    val displayName: String

    @Throws(JSONException::class)
    fun toJson(): JSONObject
}
