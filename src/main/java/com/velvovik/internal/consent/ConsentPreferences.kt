/*
 * Reads IAB consent values from the app's default SharedPreferences and turns them into small
 * status codes. The preferences object is cached behind a WeakReference and looked up again from
 * the tracker's application context once it has been collected.
 */
package com.velvovik.internal.consent

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.velvovik.internal.services.CoreServices
import java.lang.ref.WeakReference

object ConsentPreferences {

    private var preferencesRef: WeakReference<SharedPreferences>? = null

    /**
     * Callers always get a live instance; a cleared reference only costs another lookup.
     */
    private fun getPreferences(): SharedPreferences {
        var preferences = preferencesRef?.get()

        if (preferences == null) {
            val context = CoreServices.activityTracker.context.applicationContext
            preferences = PreferenceManager.getDefaultSharedPreferences(context)

            preferencesRef = WeakReference(preferences)
        }

        return preferences
    }

    /**
     * Unlisted ids return a labelled fallback instead of failing.
     */
    fun getCmpName(platformId: Int): String {
        return when (platformId) {
            2 -> "SFBX"
            3 -> "Liveramp"
            5 -> "Usercentrics"
            6 -> "Sourcepoint Dialogue"
            7 -> "Didomi"
            10 -> "Quantcast Choices"
            21 -> "Traffective"
            28 -> "Onetrust / Cookiepro"
            31 -> "Consentmanager"
            35 -> "BurdaForward GmbH"
            76 -> "Sibbo"
            90 -> "Commanders Act"
            123 -> "Iubenda"
            171 -> "Viber Media"
            300 -> "Google UMP"
            303 -> "Impala"
            306 -> "mobile.de"
            309 -> "Kleinanzeigen"
            318 -> "Seven.One Entertainment"
            348 -> "Outfit7"
            397 -> "Autoscout24"
            else -> "Unknown Id: $platformId"
        }
    }

    /**
     * Reads the third character of the stored US privacy string. 'Y' gives 1, 'N' gives 2, and a
     * missing string or one shorter than three characters gives 0.
     */
    fun getCcpaConsent(): Int {
        val usPrivacyString = getPreferences()
            .getString("IABUSPrivacy_String", null)

        val charAt = usPrivacyString?.getOrNull(2)

        return when (charAt) {
            'Y' -> 1
            'N' -> 2
            else -> 0
        }
    }

    /**
     * Returns 1 when the character at index 754 is '1', 2 when any string is stored without that,
     * and 0 when nothing is stored.
     */
    fun getVendorConsentStatus(): Int {
        // A stored string without the vendor position counts as no consent
        val hasAdTech = getPreferences().getString("IABTCF_VendorConsents", null)
            ?.let { it.getOrNull(754) == '1' }

        return when (hasAdTech) {
            true -> 1
            false -> 2
            else -> 0
        }
    }

    fun hasVendorConsents(): Boolean {
        return getPreferences().contains("IABTCF_VendorConsents")
    }

    /**
     * The default 5 makes a missing key map to null, which is kept distinct from a stored 0 or 1.
     */
    fun getGdprApplies(): Boolean? {
        val gdprApplies = getPreferences().getInt("IABTCF_gdprApplies", 5)
        return when (gdprApplies) {
            0 -> false
            1 -> true
            else -> null
        }
    }

    fun getCmpId(): Int {
        return getPreferences().getInt("IABTCF_CmpSdkID", 0)
    }

    fun getTcString(): String? {
        return getPreferences().getString("IABTCF_TCString", null)
    }

    fun getUsPrivacyString(): String? {
        return getPreferences()
            .getString("IABUSPrivacy_String", null)
    }
}
