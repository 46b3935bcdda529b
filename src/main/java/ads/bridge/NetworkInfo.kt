/*
 * Static helpers about ad networks. They map a network name to its adapter name, ask the mediation
 * service whether an adapter exists for a name, and return fixed tables of network names and SDK
 * versions. Each table call builds a new collection, so a caller changing the result does not
 * affect later calls.
 */
package ads.bridge

import com.velvovik.internal.services.CoreServices

object NetworkInfo {

    @JvmStatic
    fun resolveAdapterName(net: String): String {
        // Any name without a mapping, including an unknown one, passes through unchanged, so
        // "AppLovin" stays "AppLovin".
        return when (net) {
            "Vungle" -> "LiftoffMonetize"
            "Yandex" -> "YandexAds"
            "myTarget" -> "MyTarget"
            "AdMob" -> "GoogleAds"
            "Unity" -> "UnityAds"
            "Facebook" -> "AudienceNetwork"
            "PSVTarget" -> "CrossPromo"
            else -> net
        }
    }

    @JvmStatic
    fun isNetworkSupported(network: String): Boolean {
        // The name goes to findAdapter as given, without passing through resolveAdapterName first.
        return CoreServices.getMediation().findAdapter(network) != null
    }

    @JvmStatic
    fun getSdkVersions(): HashMap<String, String> {
        return hashMapOf(
            "AdMob" to "22.3.0.1",
            "Vungle" to "6.12.1.8",
            "Kidoz" to "8.9.9.1",
            "Chartboost" to "9.4.1.2",
            "Unity" to "4.9.0.0",
            "AppLovin" to "11.11.3.1",
            "SuperAwesome" to "9.1.0.3",
            "AdColony" to "4.8.0.13",
            "Facebook" to "6.16.0.0",
            "InMobi" to "10.5.9.0",
            "myTarget" to "5.17.0.2",
            "PSVTarget" to "3.3.1",
            "IronSource" to "7.5.1.1",
            "Yandex" to "26.0.1.1",
            "DTExchange" to "8.2.4.0",
            "Mintegral" to "16.5.21.0",
            "Pangle" to "5.5.0.4",
            "HyprMX" to "6.2.0.0",
            "Smaato" to "22.0.2.1"
        )
    }

    @JvmStatic
    fun getNetworkNames(): Array<String> {
        // The array includes empty entries, and its order differs from the keys of getSdkVersions.
        // Bigo appears here but has no entry in getSdkVersions.
        return arrayOf(
            "AdMob",
            "Vungle",
            "Kidoz",
            "Chartboost",
            "Unity",
            "AppLovin",
            "SuperAwesome",
            "",
            "AdColony",
            "Facebook",
            "InMobi",
            "DTExchange",
            "myTarget",
            "PSVTarget",
            "IronSource",
            "Yandex",
            "HyprMX",
            "",
            "Smaato",
            "Bigo",
            "", "", "",
            "Mintegral",
            "Pangle"
        )
    }
}
