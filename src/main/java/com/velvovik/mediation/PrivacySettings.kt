/*
 * Privacy and consent values looked up by network name, each answer being nullable.
 */
package com.velvovik.mediation

interface PrivacySettings {
    fun getConsentString(net: String): String?

    fun isConsentGiven(net: String): Boolean?

    fun getPolicyString(net: String): String?

    fun isUnderAge(net: String): Boolean?

    fun isRestricted(net: String): Boolean?
}
