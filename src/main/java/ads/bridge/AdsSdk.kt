package ads.bridge

import android.content.Context
import com.velvovik.adapters.ironsource.IronSourceAdapter
import com.velvovik.adapters.mintegral.MintegralAdapter
import com.velvovik.adapters.mytarget.MyTargetAdapter
import com.velvovik.internal.consent.ConsentPreferences
import com.velvovik.internal.impl.ConsentBuilder
import com.velvovik.internal.impl.ConsentManager
import com.velvovik.internal.mediation.MediationManager
import com.velvovik.internal.services.CoreServices
import config.AdsConfig
import java.util.Locale
import settings.SdkSettings

/**
 * The SDK's start.
 */
object AdsSdk {

    /**
     * Registers the network adapters and hands them their placements' settings, starts loading
     * every placement and, unless the consent flow is disabled, presents the consent form. Call it from the main thread, preferably with the Activity. The result's manager shows
     * the ads.
     */
    @JvmStatic
    @JvmOverloads
    fun initialize(
        context: Context,
        settings: AdsSettings,
        placements: List<AdPlacement>,
        consentFlow: AdConfig? = null
    ): InitResult {
        AdsConfig.settings = settings
        val registry = CoreServices.getMediation()
        registry.register(MyTargetAdapter())
        registry.register(MintegralAdapter())
        registry.register(IronSourceAdapter())
        CoreServices.start(context)
        val manager = MediationManager(placements, AdSize.getBannerSizeFor(context))
        // The others initialize when their first placement loads.
        registry.getAdapters().filter { it.isEarlyInit() }.forEach { it.initialize() }
        CoreServices.consentFlow.applyBuilder(ConsentBuilder(consentFlow))
        CoreServices.consentFlow.applyManagerSettings(ConsentManager(SdkSettings))
        manager.load()
        val consentRequired = ConsentPreferences.getGdprApplies() ?: settings.isConsentRequired
        return InitResult(null, manager, Locale.getDefault().country, consentRequired)
    }
}
