package com.velvovik.internal.impl

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Background threads of the SDK's pool, named CASWorker-1, -2, ...
 */
class WorkerThreadFactory : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(action: Runnable): Thread =
        Thread(action, "CASWorker-" + count.incrementAndGet()).apply { isDaemon = true }
}
