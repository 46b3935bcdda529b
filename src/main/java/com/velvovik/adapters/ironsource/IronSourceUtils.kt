/*
 * Helpers for the ironSource adapter that map the agent's size id to an ironSource banner size and
 * keep one banner layout behind a weak reference. They also turn impression data and load errors
 * into calls on a MediationAgent. The layout sits in one file-level variable, so every reader of
 * bannerRef sees the same value and each assignment replaces the previous one.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.BannerAgent
import com.velvovik.mediation.MediationAgent
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

/**
 * Weak so a banner layout held here never keeps a destroyed layout or its context alive; read and
 * replaced through bannerRef.
 */
private var layoutRef: WeakReference<IronSourceBannerLayout?>? = null

/**
 * Size id 1 gives LARGE and 2 gives RECTANGLE; any other id, 0 or unknown alike, falls back to
 * BANNER.
 */
internal val BannerAgent.toBannerSize: ISBannerSize
    get() = when (getSizeId()) {
        1 -> ISBannerSize.LARGE
        2 -> ISBannerSize.RECTANGLE
        else -> ISBannerSize.BANNER
    }

internal var bannerRef: WeakReference<IronSourceBannerLayout?>?
    get() = layoutRef
    set(value) {
        layoutRef = value
    }

internal fun MediationAgent.reportRevenue(impressionData: ImpressionData, adInfo: AdInfo?) {
    // Revenue is reported only for the impression of this ad's own instance; with a null adInfo
    // the check passes only when the impression's instance id is null too.
    if (impressionData.instanceId == adInfo?.instanceId) {
        val revenue = impressionData.revenue
        if (revenue != null) {
            // A BID precision reports 1 and any other precision 0; a missing revenue still reports
            // a payment of zero, with precision 2.
            onAdRevenuePaid(
                revenue = revenue.toDouble(),
                precision = if (impressionData.precision == "BID") 1 else 0
            )
        } else {
            onAdRevenuePaid(revenue = .0, precision = 2)
        }
    }
}

internal fun MediationAgent.reportLoadError(ironSourceError: IronSourceError?) {
    if (ironSourceError == null) {
        // A null error still ends the load as a failure, under code 0.
        onAdFailedToLoad("Null error", 0)
        return
    }
    when (ironSourceError.errorCode) {
        // Each group of ironSource codes is folded into one agent call; a code not listed reaches
        // the agent under 0 with the code appended, so message X with code 999 becomes "X Code:
        // 999".
        509, 1024, 1035, 606, 1058, 1158, 510 -> onAdFailedToLoad(3)
        520 -> onAdFailedToLoad(2)
        524, 526 -> onAdFailedToLoad(1004)
        604 -> onAdFailedToLoad("Frequency capped", 0, 10000)
        1057 -> onAdFailedToLoad("Expired ads", 1001, 0)
        508, 600, 601, 602, 603, 607, 1010 -> onAdFailedToLoad("Not initialized", 0, 10000)
        527, 501, 502, 505, 506, 615, 616, 1020, 1021, 1029, 1031 -> onAdFailedToLoad(
            ironSourceError.errorMessage,
            6
        )
        else -> onAdFailedToLoad(ironSourceError.errorMessage + " Code: " + ironSourceError.errorCode, 0)
    }
}
