/*
 * Posts runnables to a looper as one-shot tasks that can be cancelled; a task reports itself
 * inactive once it is cancelled or has started running.
 */
package com.velvovik.internal.impl

import android.os.Handler
import android.os.Looper
import com.velvovik.sdk.base.HandlerTask

/**
 * A handler that schedules cancellable tasks.
 */
class LooperHandler(looper: Looper) : Handler(looper) {

    fun schedule(delayMillis: Int, action: Runnable): HandlerTask {
        // A runnable that already is a HandlerTask is posted as it is and gets this handler set.
        val task = action as? HandlerTask ?: Task(action)
        task.setHandler(this)
        // A delay of zero or less posts the task at once.
        if (delayMillis > 0) postDelayed(task, delayMillis.toLong()) else post(task)
        return task
    }

    private class Task(private val action: Runnable) : HandlerTask {
        @Volatile
        private var handler: Handler? = null

        override fun setHandler(handler: Handler) {
            this.handler = handler
        }

        override fun isActive() = handler != null

        override fun cancel() {
            handler?.removeCallbacks(this)
            handler = null
        }

        override fun run() {
            // Clearing handler before the action runs marks the task inactive, so a cancel from
            // inside the action removes nothing.
            if (handler == null) return
            handler = null
            action.run()
        }
    }
}
