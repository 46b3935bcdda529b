/*
 * A Runnable bound to a Handler that can report whether it is active and be cancelled.
 */
package com.velvovik.sdk.base

import android.os.Handler

interface HandlerTask : Runnable {

    fun setHandler(handler: Handler)

    fun isActive(): Boolean

    fun cancel()
}
