/*
 * Implements the consent platform on Google UMP. presentOn shows a cached form or requests consent
 * info, and the info callback either finishes with 4, 5 or 3 or loads a form, which is cached and
 * shown on the stored Activity. After the form is dismissed, obtained consent ends with 3;
 * otherwise the info check runs again. Transient errors on the info request and on the form load
 * share one retries counter.
 */
package com.velvovik.internal.consent

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.services.CoreServices
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import config.AdsConfig

class UmpConsentPlatform(context: Context) : ConsentPlatform(),
    ConsentInformation.OnConsentInfoUpdateSuccessListener,
    ConsentInformation.OnConsentInfoUpdateFailureListener,
    ConsentForm.OnConsentFormDismissedListener,
    UserMessagingPlatform.OnConsentFormLoadSuccessListener,
    UserMessagingPlatform.OnConsentFormLoadFailureListener {

    private val consentInfo = UserMessagingPlatform.getConsentInformation(context)
    /**
     * Holds a loaded form until it is shown. showForm clears it just before showing, so the next
     * presentOn requests fresh info.
     */
    private var pendingForm: ConsentForm? = null
    /**
     * Transient errors retried so far; past the settings' retry limit they end the flow with 10.
     */
    private var retries = 0

    override fun presentOn(activity: Activity) {
        val form = pendingForm
        if (form != null) {
            showForm(form, activity)
        } else {
            requestConsentInfo(activity)
        }
    }

    private fun requestConsentInfo(activity: Activity) {
        // A debug geography of 1 in the settings also tags the request as under the age of
        // consent.
        val paramsBuilder = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(CoreServices.getSettings().debugGeography == 1)

        val testIds = AdsConfig.settings.testDeviceIds
        // Debug settings are attached only on a test device or when test ids are configured;
        // forced testing depends on the test-device check alone.
        val debugSettings = if (CoreServices.isTestDevice() || testIds.isNotEmpty()) {
            ConsentDebugSettings.Builder(activity)
                .setDebugGeography(1)
                .setForceTesting(CoreServices.isTestDevice())
                .apply {
                    for (id in testIds) {
                        addTestDeviceHashedId(id)
                    }
                }
                .build()
        } else {
            null
        }
        val request = paramsBuilder.setConsentDebugSettings(debugSettings).build()
        consentInfo.requestConsentInfoUpdate(activity, request, this, this)
    }

    override fun onConsentInfoUpdateFailure(error: FormError) {
        Log.e("CAS.AI", "The Consent flow: ${error.message}")
        // Error codes 2 and 4 are transient, so the request is repeated up to the retry limit
        val canRequestPlatformsUpdate = !isRequired &&
                (error.errorCode == 2 ||
                        error.errorCode == 4) && retries++ < AdsConfig.settings.retryLimit
        // retries++ runs only when the earlier conditions hold. With a limit of 2, the first two
        // transient failures retry and the third ends with 10. With no stored Activity, the retry
        // is dropped and nothing is reported.
        if (canRequestPlatformsUpdate) {
            val currentActivity = activity ?: return
            requestConsentInfo(currentActivity)
        } else {
            reportStatus(10)
        }
    }

    /**
     * The Activity-destroyed error returns without a report. Other errors are logged and then
     * handled like a dismissal without error.
     */
    override fun onConsentFormDismissed(error: FormError?) {
        error?.let {
            if (it.message != "Activity is destroyed.") {
                Log.e("CAS.AI", "The Consent flow dismissed with error: ${it.message}")
            } else {
                return
            }
        }

        if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
            // With isDismissible cleared, a later getRequestStatus returns 3 instead of 0.
            isDismissible = false
            reportStatus(3)
        } else {
            onConsentInfoUpdateSuccess()
        }
    }

    /**
     * A form is loaded when the flow is dismissible or consent is not yet obtained; the other
     * cases end the flow here.
     */
    override fun onConsentInfoUpdateSuccess() {
        val consentStatus = consentInfo.getConsentStatus()
        if (consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            CoreServices.consentFlow.onPlatformDismissed(this, 4)
        } else if (!consentInfo.isConsentFormAvailable()) {
            CoreServices.consentFlow.onPlatformDismissed(this, 5)
        } else if (isDismissible || consentStatus != ConsentInformation.ConsentStatus.OBTAINED) {
            // Uses the tracker's context; the Activity is checked only later, in showForm.
            UserMessagingPlatform.loadConsentForm(
                CoreServices.activityTracker.context,
                this,
                this
            )
        } else {
            CoreServices.consentFlow.onPlatformDismissed(this, 3)
        }
    }

    override fun onConsentFormLoadFailure(error: FormError) {
        Log.e("CAS.AI", "The Consent flow: ${error.message}")

        // Errors 2 and 4 rerun the success path for a non-required flow, which tries to load the
        // form again, up to the retry limit.
        val canReloadForm = !isRequired &&
                (error.errorCode == 2 ||
                        error.errorCode == 4) && retries++ < AdsConfig.settings.retryLimit
        if (canReloadForm) {
            onConsentInfoUpdateSuccess()
        } else {
            reportStatus(10)
        }
    }

    override fun onConsentFormLoadSuccess(consentForm: ConsentForm) {
        pendingForm = consentForm
        showForm(consentForm, activity)
    }

    /**
     * The checks run in order: no Activity or no window ends with 12, and a destroyed Activity
     * reports 14, which a non-required flow survives.
     */
    private fun showForm(pendingForm: ConsentForm, activity: Activity?) {
        when {
            activity == null -> {
                if (CoreServices.isDebugMode()) {
                    Log.d("CAS.AI", "The Consent flow required Activity context to shown")
                }
                CoreServices.consentFlow
                    .onPlatformDismissed(this, 12)
            }
            activity.window == null -> {
                if (CoreServices.isDebugMode()) {
                    Log.d(
                        "CAS.AI",
                        "The Consent flow cannot be shown on Activity with null windows"
                    )
                }
                CoreServices.consentFlow
                    .onPlatformDismissed(this, 12)
            }
            activity.isDestroyed -> {
                CoreServices.consentFlow
                    .onPlatformDismissed(this, 14)
            }
            else -> {
                this.pendingForm = null
                pendingForm.show(activity, this)
            }
        }
    }

    /**
     * A dismissible flow always returns 0 and so always runs. Otherwise a stored OBTAINED or
     * NOT_REQUIRED status gives 3 or 4 without UI.
     */
    override fun getRequestStatus(): Int {
        val consentStatus = consentInfo.getConsentStatus()
        return when {
            isDismissible -> 0
            consentStatus == ConsentInformation.ConsentStatus.OBTAINED ->
                3
            consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED ->
                4
            else -> 0
        }
    }
}
