package ads.bridge

import android.app.Activity

/**
 * Setters return this so calls can be chained.
 */
class AdConfig(
    isEnabled: Boolean = true
) {
    private var enabled: Boolean = isEnabled
    private var url: String? = null
    private var activity: Activity? = null

    /**
     * Always returns null; there is no setter for a listener.
     */
    fun getListener(): StatusListener? = null

    fun isEnabled(): Boolean = enabled

    fun getUrl(): String? = url

    fun getActivity(): Activity? = activity

    fun setUrl(url: String?): AdConfig {
        this.url = url
        return this
    }

    fun setActivity(activity: Activity?): AdConfig {
        this.activity = activity
        return this
    }

    interface StatusListener {
        fun onStatusChanged(status: Int)
    }
}
