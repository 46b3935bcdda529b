/*
 * Drives the ads SDK end to end under Robolectric. Each test calls AdsSdk.initialize through start
 * with its own placements, then waits with runUntil until the manager reports an ad of a type. It
 * then shows the ad and compares the callbacks recorded in events with an exact expected list.
 * FlakyAdapter is registered with the mediation core before start to script no-fill answers, and
 * showAndReportNetwork reads which network served a later show. The consent tests run flows
 * through CoreServices and collect the reported statuses. SdkSettings.consentMode and the static
 * switches on the consent classes are global, so setUp and a finally block put them back.
 */
package ads.bridge

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.mbridge.msdk.out.MBridgeIds
import com.velvovik.adapters.mintegral.MintegralNativeAd
import com.velvovik.internal.mediation.AgentLoadListener
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationNetworkAdapter
import com.velvovik.mediation.NetworkInfo
import com.velvovik.sdk.android.R
import config.AdsConfig
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import settings.SdkSettings

/**
 * The SDK's jobs as an app runs them, against the ad network stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class AdsSdkTest {

    private lateinit var activity: Activity
    /**
     * Holds one entry per callback in arrival order, and the tests compare the whole list, so any
     * extra or reordered callback fails them. JUnit makes a new test instance for each test, so
     * the list starts empty every time.
     */
    private val events = mutableListOf<String>()

    /**
     * The listener is handed over only in a show call, so a "loaded:" entry can only be recorded
     * after a show begins, and it names the network whose ad is shown.
     */
    private val listener = object : AdEventListener {
        override fun onLoaded(ad: Ad) {
            events += "loaded:" + ad.network
        }

        override fun onStarted() {
            events += "shown"
        }

        override fun onComplete() {
            events += "reward"
        }

        override fun onError(message: String) {
            events += "error:$message"
        }

        override fun onClosed() {
            events += "closed"
        }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // consentMode is global and two consent tests set it to 2, so it goes back to 1 before
        // anything in the next test reads it.
        SdkSettings.consentMode = 1
    }

    /**
     * Every test that touches the SDK goes through here. With no placements it only initializes
     * the SDK, which the consent and native tests need before they use CoreServices. A non-null
     * error fails the test before any manager is returned.
     */
    private fun start(vararg placements: AdPlacement, consent: AdConfig? = AdConfig(false)): AdManager {
        val result = AdsSdk.initialize(activity, AdsConfig.Settings(), placements.toList(), consent)
        assertEquals(null, result.getError())
        return result.getManager()
    }

    @Test
    fun interstitialFallsThroughToTheNextNetworkAndShows() {
        val manager = start(
            AdPlacement("myTarget", AdType.Interstitial, "0", 3.0),
            AdPlacement("IronSource", AdType.Interstitial, "app-key", 2.0)
        )
        // Though the first placement is listed with 3.0 against 2.0, the expected list holds only
        // the second network's load, so the ad shown must come from the fallback placement.
        runUntil { manager.isAvailable(AdType.Interstitial) }
        manager.showInterstitial(activity, listener)
        runUntil { events.contains("closed") }
        assertEquals(listOf("loaded:IronSource", "shown", "closed"), events)
        // The shown ad is spent and the next one loads.
        runUntil { manager.isAvailable(AdType.Interstitial) }
    }

    @Test
    fun rewardedShowsAndRewards() {
        val manager = start(AdPlacement("myTarget", AdType.Rewarded, "7", 1.0))
        runUntil { manager.isAvailable(AdType.Rewarded) }
        manager.showRewarded(activity, listener)
        runUntil { events.contains("closed") }
        // A rewarded show adds "reward" between "shown" and "closed", and the interstitial tests
        // expect no such entry.
        assertEquals(listOf("loaded:myTarget", "shown", "reward", "closed"), events)
        runUntil { manager.isAvailable(AdType.Rewarded) }
    }

    @Test
    fun bidAboveTheWaterfallWinsTheAuction() {
        // The bidding placement gives no fixed figure while the waterfall entry gives 0.5, and the
        // assertion below expects the bidder's ad to be the one shown.
        val manager = start(
            AdPlacement("myTarget", AdType.Interstitial, "12", 0.5),
            AdPlacement("Mintegral", AdType.Interstitial, "placement/unit", bidding = true)
        )
        runUntil { manager.isAvailable(AdType.Interstitial) }
        manager.showInterstitial(activity, listener)
        runUntil { events.contains("closed") }
        assertEquals(listOf("loaded:Mintegral", "shown", "closed"), events)
        // The spent bid is dropped and the next auction round loads an ad again.
        runUntil { manager.isAvailable(AdType.Interstitial) }
    }

    @Test
    fun bannerShowsAndHides() {
        val manager = start(AdPlacement("myTarget", AdType.Banner, "3", 1.0))
        val container = FrameLayout(activity)
        activity.setContentView(container)
        runUntil { manager.isAvailable(AdType.Banner) }
        // showBanner returns true and attaches the ad view as the container's only child;
        // hideBanner must detach it again and leave the container empty.
        assertTrue(manager.showBanner(container))
        assertEquals(1, container.childCount)
        manager.hideBanner()
        assertEquals(0, container.childCount)
    }

    @Test
    fun inlineBannerSizeIsInlineAdaptive() {
        val size = AdSize.getInlineBannerSize(activity)
        assertTrue(size.isInlineAdaptive())
        assertFalse(size.isAnchoredAdaptive())
    }

    @Test
    fun loadAfterAShowBeginsAtTheTopPlacement() {
        // Registered before start so that initialize already sees the scripted network. With
        // FlakyAdapter(1, 1000) its first request answers no fill and the later ones fill.
        CoreServices.getMediation().register(FlakyAdapter(1, 1000))
        val manager = start(
            AdPlacement("Flaky", AdType.Interstitial, "top", 5.0),
            AdPlacement("myTarget", AdType.Interstitial, "22", 1.0)
        )
        runUntil { manager.isAvailable(AdType.Interstitial) }
        manager.showInterstitial(activity, listener)
        runUntil { events.contains("closed") }
        // Only the first entry is checked. The first show comes from the lower placement because
        // the top one had no fill.
        assertEquals("loaded:myTarget", events.first())
        runUntil { manager.isAvailable(AdType.Interstitial) }
        // The reload after the show asks the top placement again, its second request now fills,
        // and so the next show must report it.
        assertEquals("Flaky", showAndReportNetwork(manager, activity))
    }

    @Test
    fun typeWithNoFillIsAskedAgainAfterItsBackOff() {
        CoreServices.getMediation().register(FlakyAdapter(1, 1000))
        val manager = start(AdPlacement("Flaky", AdType.Interstitial, "only", 5.0))
        // The only placement fails its first request, so availability can only come from a later
        // request after the back-off. runUntil allows up to 400 × 50 ms = 20 s of main-looper
        // time.
        runUntil { manager.isAvailable(AdType.Interstitial) }
    }

    private fun renderNative(placement: AdPlacement): String? {
        val manager = start(placement)
        runUntil { manager.isAvailable(AdType.Native) }
        val container = FrameLayout(activity)
        // getNativeView must return a view here, or the !! throws before any rendering. renderInto
        // must then put that very view at index 0 of the container, which assertSame checks by
        // identity.
        val view = manager.getNativeView()!!
        view.nativeAd!!.renderInto(container, view)
        assertSame(view, container.getChildAt(0))
        return view.nativeAd!!.title
    }

    @Test
    fun nativeAdOfTheWaterfallRendersIntoItsView() {
        // The expected title carries the placement's slot identifier "5".
        assertEquals("Ad of slot 5", renderNative(AdPlacement("myTarget", AdType.Native, "5", 1.0)))
    }

    @Test
    fun nativeAdThatWonTheAuctionRendersIntoItsView() {
        // For the bidding placement "p/u", the expected title carries only the part after the
        // slash.
        assertEquals("Ad of unit u", renderNative(AdPlacement("Mintegral", AdType.Native, "p/u", bidding = true)))
    }

    @Test
    fun nativeLoadThatFailsReleasesItsBidHandler() {
        start()
        // Without a bid token the network finds no fill.
        val agent = MintegralNativeAd(MBridgeIds("p", "u"))
        var failed = false
        agent.loadListener = object : AgentLoadListener {
            override fun onAgentLoaded(agent: MediationAgent) {}

            override fun onAgentFailed(agent: MediationAgent) {
                failed = true
            }
        }
        // The failure is reported through loadListener, which is why the listener is set before
        // requestAd.
        agent.requestAd()
        runUntil { failed }
        // Reads the private field by reflection; after the failed load the agent must no longer
        // hold a bid handler.
        assertNull(ReflectionHelpers.getField(agent, "bidHandler"))
    }

    /**
     * Statuses reported by every consent flow of the current test, in arrival order.
     */
    private val statuses = mutableListOf<Int>()

    /**
     * Builds a consent request bound to the given activity, or to none when null is passed. Its
     * listener appends each reported status to statuses.
     */
    private fun consentFlow(on: Activity? = activity) = AdConfig().setActivity(on).setListener(object : AdConfig.StatusListener {
        override fun onStatusChanged(status: Int) {
            statuses += status
        }
    })

    @Test
    fun builtInConsentFormAnswerReachesTheCaller() {
        start()
        // Runs under consentMode 1 from setUp. The test waits until the latest dialog is showing
        // before it clicks the accept button by its id.
        CoreServices.consentFlow.showFlow(consentFlow(), true)
        runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().requireViewById<android.view.View>(R.id.cas_consent_accept).performClick()
        runUntil { statuses.isNotEmpty() }
        // One answered form gives exactly one status. The answer is stored as the user's consent
        // and the dialog is dismissed.
        assertEquals(listOf(3), statuses)
        assertEquals(true, SdkSettings.getUserConsent())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun googleConsentFormResultReachesTheCallerAndASecondFlowIsRefused() {
        SdkSettings.consentMode = 2
        start()
        // The two flows start back to back, before the first can finish. runUntil waits until both
        // have reported, and the list is then checked in full, order included.
        CoreServices.consentFlow.showFlow(consentFlow(), true)
        CoreServices.consentFlow.showFlow(consentFlow(), true)
        runUntil { statuses.size == 2 }
        assertEquals(listOf(13, 3), statuses)
    }

    @Test
    fun flowOnAnyActivityEndsWhenTheNetworkKeepsFailing() {
        SdkSettings.consentMode = 2
        start()
        try {
            // These are static switches, so the finally block turns both off even when runUntil
            // throws, and later tests start with both off.
            ConsentInformation.offline = true
            // First run: with the network offline, the flow, which has no activity, must still end
            // with one report.
            CoreServices.consentFlow.showFlow(consentFlow(null), true)
            runUntil { statuses.size == 1 }
            ConsentInformation.offline = false
            // Second run: the network is back but forms time out, and this flow too must end with
            // a report.
            UserMessagingPlatform.formsTimeOut = true
            CoreServices.consentFlow.showFlow(consentFlow(null), true)
            runUntil { statuses.size == 2 }
        } finally {
            ConsentInformation.offline = false
            UserMessagingPlatform.formsTimeOut = false
        }
        // Both endings report the same status.
        assertEquals(listOf(10, 10), statuses)
    }
}

/**
 * Runs the main looper and lets the SDK's worker thread run, advancing the clock, until the
 * condition holds.
 */
fun runUntil(condition: () -> Boolean) {
    // Checks the condition before each round, so a condition that already holds runs nothing. Each
    // round advances the main looper by 50 ms of virtual time and sleeps 10 ms of real time for
    // the SDK's worker thread. After 400 failed checks it throws, which bounds a wait at 20 s of
    // looper time and about 4 s of sleeping.
    repeat(400) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
    throw AssertionError("Condition not reached")
}

/**
 * Lets the SDK run for the given number of steps.
 */
fun idle(steps: Int) {
    var step = 0
    // Every false check runs one round. For idle(3) the checks see step at 0, 1 and 2 as false and
    // at 3 as true, so exactly three rounds run.
    runUntil { step++ >= steps }
}

/**
 * A network whose first [noFills] requests find no fill, each with a back-off of [backOff] ms;
 * later ones fill.
 */
class FlakyAdapter(private var noFills: Int, private val backOff: Int) : MediationNetworkAdapter("Flaky") {
    override val requiredVersion = ""

    override fun getVersionAndVerify(): String? = null

    /**
     * Reports initialization at once, inside initMain, so the network is ready as soon as the
     * mediation core starts it.
     */
    override fun initMain() = onInitialized()

    /**
     * This adapter overrides only interstitial creation. Every agent it makes decrements the
     * adapter's one noFills field, so the failures are counted across all agents. With noFills =
     * 1, the first request fails (1 > 0, count drops to 0) and every later request loads while the
     * count goes negative.
     */
    override fun initInterstitial(info: NetworkInfo): MediationAgent = object : MediationAgent(info.identifier) {
        override fun requestAd() = if (noFills-- > 0) onAdFailedToLoad("No fill", 3, backOff) else onAdLoaded()

        // showAd does nothing, and showAndReportNetwork waits only for onLoaded, never for a
        // close.
        override fun showAd(activity: Activity) {}
    }
}

/**
 * Shows the interstitial and gives the network of the ad shown.
 */
fun showAndReportNetwork(manager: AdManager, activity: Activity): String? {
    var network: String? = null
    // Only onLoaded and onClosed are overridden, and the other callbacks keep the interface's
    // defaults. network stays null until onLoaded, and runUntil throws if that never happens
    // within its budget.
    manager.showInterstitial(activity, object : AdEventListener {
        override fun onLoaded(ad: Ad) {
            network = ad.network
        }

        override fun onClosed() {}
    })
    runUntil { network != null }
    return network
}
