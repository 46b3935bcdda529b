/*
 * Ad event callbacks in which every method except onClosed has an empty default, so implementers
 * need to define only onClosed.
 */
package ads.bridge

interface AdEventListener {
    fun onStarted() {
    }

    fun onComplete() {
    }

    fun onError(message: String) {
    }

    fun onLoaded(ad: Ad) {
    }

    fun onClosed()
}
