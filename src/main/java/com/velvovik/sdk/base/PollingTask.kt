/*
 * A task whose invoke result decides whether it stays active, where false deactivates it. Calling
 * setHandler reactivates it. Cancel removes pending posts only on the first call that switches it
 * off.
 */
package com.velvovik.sdk.base

import android.os.Handler
import java.util.concurrent.atomic.AtomicBoolean

abstract class PollingTask : () -> Boolean, HandlerTask {

    private var handler: Handler? = null

    private val active = AtomicBoolean(true)

    final override fun setHandler(handler: Handler) {
        this.handler = handler
        active.set(true)
    }

    final override fun isActive(): Boolean {
        return active.get()
    }

    override fun run() {
        if (!active.get()) return
        if (!invoke()) {
            active.set(false)
        }
    }

    final override fun cancel() {
        // getAndSet makes sure only the call that actually deactivates the task touches the
        // handler.
        if (active.getAndSet(false)) {
            val handler = handler
            handler?.removeCallbacks(this)
        }
    }
}
