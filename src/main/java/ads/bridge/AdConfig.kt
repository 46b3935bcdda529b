/*
 * Holds an enabled flag plus an optional URL, activity and status listener. Each setter returns
 * this same instance, so calls can be chained. The enabled flag has no setter, so it keeps the
 * value given at construction.
 */
package ads.bridge

import android.app.Activity

class AdConfig(
    isEnabled: Boolean = true
) {
    private var enabled: Boolean = isEnabled
    private var url: String? = null
    private var activity: Activity? = null
    private var listener: StatusListener? = null

    /**
     * The listener that hears the consent flow's result.
     */
    fun getListener(): StatusListener? = listener

    fun setListener(listener: StatusListener?): AdConfig {
        this.listener = listener
        return this
    }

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
