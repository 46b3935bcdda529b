package config

import ads.bridge.AdsSettings

/**
 * The settings the SDK was initialized with.
 */
object AdsConfig {

    var settings: AdsSettings = Settings()

    /**
     * Plain settings: no logging, 30 s load timeout, sound on.
     */
    class Settings(
        override val isLoggingEnabled: Boolean = false,
        override val debugMode: Boolean = false,
        override var sessionCount: Int = 0,
        override var priority: Int = 0,
        override var timeoutSeconds: Int = 30,
        override val retryLimit: Int = 3,
        override val testDeviceIds: Set<String> = emptySet(),
        override val isConsentRequired: Boolean = false,
        override val isMuted: Boolean = false
    ) : AdsSettings
}
