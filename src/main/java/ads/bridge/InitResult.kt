package ads.bridge

/**
 * The error is null on success; the manager serves the ads.
 */
class InitResult(
    private val error: String?,
    private val manager: AdManager,
    private val countryCode: String?,
    private val isConsentRequired: Boolean
) {

    fun getError(): String? = error

    fun getManager(): AdManager = manager
}
