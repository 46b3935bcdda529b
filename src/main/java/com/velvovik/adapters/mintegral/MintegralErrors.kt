/*
 * Turns a Mintegral error message into an AdErrorInfo holding a code and a readable message, for
 * the banner, native, interstitial and rewarded adapters. Exact known messages map directly, other
 * text is matched by substring, and anything unrecognized passes through unchanged under code 0.
 */
package com.velvovik.adapters.mintegral

import com.velvovik.mediation.bidding.AdErrorInfo

internal fun mapError(error: String?): AdErrorInfo {
    return when (error) {
        // A missing message is treated like an empty result: code 3 with No Fill.
        null -> AdErrorInfo(3, "No Fill")
        "EXCEPTION_RETURN_EMPTY" -> AdErrorInfo(3, "No Fill")
        "init error", "EXCEPTION_IV_RECALLNET_INVALIDATE" -> AdErrorInfo(
            0,
            "Not initialized"
        )
        "EXCEPTION_APP_NOT_FOUND" -> AdErrorInfo(
            6,
            "Can not find the appId"
        )
        "EXCEPTION_SIGN_ERROR" -> AdErrorInfo(
            6,
            "AppID and appKey do not match correctly"
        )
        "EXCEPTION_UNIT_NOT_FOUND_IN_APP" -> AdErrorInfo(
            6,
            "Can not find the unitID of the appID"
        )
        "EXCEPTION_UNIT_NOT_FOUND" -> AdErrorInfo(
            6,
            "Can not find the unitID in dashboard"
        )
        "EXCEPTION_UNIT_BIDDING_TYPE_ERROR" -> AdErrorInfo(
            6,
            "Bidding type is error，recreate a new unitID for bid"
        )
        "EXCEPTION_UNIT_ADTYPE_ERROR" -> AdErrorInfo(
            6,
            "The adtype of the unitID is wrong"
        )
        "EXCEPTION_FILTER_BY_PLACEMENTID_INCONSISTENT" -> AdErrorInfo(
            6,
            "PlacementId is incorrect"
        )
        else -> {
            // These substring checks are case-sensitive, so "load no ad from server" maps to No
            // Fill while "Load No Ad" falls through to the generic case.
            if (error.contains("no ads available can show", ignoreCase = false) ||
                error.contains("no ads available", ignoreCase = false) ||
                error.contains("no server ads available", ignoreCase = false) ||
                error.contains("no ads source", ignoreCase = false) ||
                error.contains("load no ad", ignoreCase = false)
            ) {
                AdErrorInfo(3, "No Fill")
            } else if (
                error.contains("Network error,I/O exception", ignoreCase = false) ||
                "network exception".equals(error, ignoreCase = true)
            ) {
                // Only the I/O text is matched as a substring; "network exception" must equal the
                // whole message, in any letter case.
                AdErrorInfo(2, "No connection")
            } else {
                // Any other text, for example "timeout", is returned as is under code 0.
                AdErrorInfo(0, error)
            }
        }
    }
}
