package com.velvovik.mediation

import ads.bridge.AdConfig
import ads.bridge.AdsSdk
import ads.bridge.runUntil
import android.app.Activity
import android.widget.FrameLayout
import com.velvovik.adapters.mytarget.MyTargetNativeAd
import config.AdsConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerAgentTest {

    @Test
    fun nativeAdLoadsIntoItsViewAndDisposingDetachesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdsSdk.initialize(activity, AdsConfig.Settings(), emptyList(), AdConfig(false))
        val agent = MyTargetNativeAd(41, null)
        agent.beginRequest()
        runUntil { agent.isAdCached() }
        val container = FrameLayout(activity)
        container.addView(agent.view)
        agent.disposeAd()
        assertEquals(0, container.childCount)
    }
}
