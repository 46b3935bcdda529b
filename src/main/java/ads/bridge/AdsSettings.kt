/*
 * Exposes SDK settings in which only sessionCount, priority and timeoutSeconds are writable and
 * all others are read-only.
 */
package ads.bridge

/**
 * Interface used to configure SDK settings
 */
interface AdsSettings {
    val isLoggingEnabled: Boolean
    val debugMode: Boolean
    var sessionCount: Int
    var priority: Int
    var timeoutSeconds: Int
    val retryLimit: Int
    val testDeviceIds: Set<String>
    val isConsentRequired: Boolean
    val isMuted: Boolean
}
