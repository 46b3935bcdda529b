package com.velvovik.internal.consent

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.velvovik.sdk.android.R
import settings.SdkSettings

/**
 * The built-in consent form: the user accepts or declines personalised ads, and the answer is kept.
 */
class SimpleGdprPlatform : ConsentPlatform() {

    /**
     * 0 while the form must be shown (a dismissible flow always shows it), 3 once answered.
     */
    override fun getRequestStatus(): Int =
        if (isDismissible || SdkSettings.getUserConsent() == null) 0 else 3

    override fun presentOn(activity: Activity) {
        val dialog = ConsentUiFactory.createConsentDialog(activity)
        dialog.requireViewById<View>(R.id.cas_consent_accept).setOnClickListener {
            SdkSettings.setUserConsent(true)
            dialog.dismiss()
            reportStatus(3)
        }
        dialog.requireViewById<View>(R.id.cas_consent_decline).setOnClickListener {
            SdkSettings.setUserConsent(false)
            dialog.dismiss()
            reportStatus(3)
        }
        // The flow's url is the privacy policy.
        val policy = dialog.requireViewById<View>(R.id.cas_consent_policy)
        val url = getName()
        if (url == null) {
            policy.visibility = View.GONE
        } else {
            policy.setOnClickListener { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        }
        dialog.show()
    }
}
