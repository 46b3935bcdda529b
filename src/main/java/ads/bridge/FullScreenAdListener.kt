/*
 * Extends AdEventListener with onAdReady, which has no default body, so implementers must define
 * it.
 */
package ads.bridge

interface FullScreenAdListener : AdEventListener {

    fun onAdReady(ad: Ad)
}
