package com.strict.mkenin.melletia

import ads.bridge.AdType
import ads.bridge.runUntil
import android.os.Looper
import android.view.View
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.my.target.ads.MyTargetView
import com.velvovik.sdk.android.R
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The Android start: the activity initialises the ad SDK and makes the game's AdsService, whose
 * calls reach the network stand-ins through the SDK. libGDX's GL surface can't start here (no EGL),
 * so the activity's creation stops there, and libGDX's headless backend stands for the game's
 * render thread that a reward is posted to.
 */
@RunWith(RobolectricTestRunner::class)
class AndroidLauncherTest {

    @Test
    fun gameAdsGoThroughTheSdk() {
        val controller = Robolectric.buildActivity(AndroidLauncher::class.java)
        val error = runCatching { controller.create() }.exceptionOrNull()
        assertTrue(error.toString(), error is UnsatisfiedLinkError && "EGL" in error.message!!)
        // The SDK presents its consent form at the start; the player accepts it.
        runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.cas_consent_accept).performClick()
        val ads = controller.get().ads as AndroidAdsService
        val game = MelleTiaGame(ads, UnpaidPurchaseManager())
        val renderThread = HeadlessApplication(object : ApplicationAdapter() {})
        val events = CopyOnWriteArrayList<String>()
        game.pendingReward = object : AdsService.RewardCallback() {
            override fun onReward(type: String, amount: Int) {
                events += "$type:$amount"
            }

            override fun onAdReady() {
                events += "ready"
            }
        }
        game.loadRewardedVideo()
        runUntil { game.checkRewardedReady(); events.isNotEmpty() }
        game.showRewardedAdById("reward")
        runUntil { events.size > 1 }
        assertEquals(listOf("ready", "reward:1"), events)

        // The interstitial is shown and so spent: it stays unavailable until the SDK loads the next.
        runUntil { game.showFullscreenAd("full") }
        repeat(100) { if (ads.manager.isAvailable(AdType.Interstitial)) shadowOf(Looper.getMainLooper()).runOneTask() }
        assertFalse(game.showFullscreenAd("full"))

        runUntil { game.showBannerAds(); ads.bannerContainer.childCount == 1 }
        assertTrue(ads.bannerContainer.getChildAt(0) is MyTargetView)
        game.hideBannerAds()
        assertEquals(0, ads.bannerContainer.childCount)
        renderThread.exit()
    }
}
