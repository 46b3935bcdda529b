package ads.bridge

/**
 * Only the error is exposed; the other values are held but not readable.
 */
class InitResult(
    private val error: String?,
    private val manager: AdManager,
    private val countryCode: String?,
    private val isConsentRequired: Boolean
) {

    fun getError(): String? = error
}
