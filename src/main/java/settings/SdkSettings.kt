package settings

import ads.bridge.UserInfo
import android.preference.PreferenceManager
import com.velvovik.internal.services.CoreServices

/**
 * Targeting and consent settings of the SDK.
 */
@Suppress("DEPRECATION")
object SdkSettings {

    var targeting = UserInfo()

    var isGdprEnabled = true

    /**
     * 0 shows no consent form, 1 Google UMP only when TCF consents are stored (else the built-in
     * form), 2 Google UMP whenever it is bundled.
     */
    var consentMode = 1

    /**
     * For testing the consent form: 0 off, 1 as in the EEA, 2 as outside it.
     */
    var debugGeography = 0

    /**
     * The built-in consent form's answer, null before the user answered.
     */
    fun getUserConsent(): Boolean? {
        val preferences = PreferenceManager.getDefaultSharedPreferences(CoreServices.activityTracker.context)
        return if (preferences.contains(CONSENT_KEY)) preferences.getBoolean(CONSENT_KEY, false) else null
    }

    fun setUserConsent(given: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(CoreServices.activityTracker.context)
            .edit().putBoolean(CONSENT_KEY, given).apply()
    }

    /**
     * Statuses are passed on as they are: this build has no legacy status codes.
     */
    fun mapLegacyStatus(status: Int) = status

    private const val CONSENT_KEY = "cas_consent_given"
}
