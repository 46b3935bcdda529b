/*
 * Reports per ad type whether a load succeeded, or failed with a message.
 */
package ads.bridge

interface LoadListener {
    fun onLoadSuccess(type: AdType)
    fun onLoadFailed(type: AdType, message: String)
}
