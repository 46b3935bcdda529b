/*
 * Singleton that schedules work on the main looper, on one dedicated worker HandlerThread, or on a
 * fixed pool of four threads. The schedule calls return a HandlerTask that can be cancelled, while
 * the post calls return nothing. callOnMain runs the action inline when the caller is already on
 * the main looper, which avoids deadlocking on itself. Otherwise it posts a FutureTask and blocks
 * the caller.
 */
package com.velvovik.sdk.base

import android.os.HandlerThread
import android.os.Looper
import com.velvovik.internal.impl.LooperHandler
import com.velvovik.internal.impl.WorkerThreadFactory
import com.velvovik.internal.services.CoreServices
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ThreadDispatcher {
    private var executor: ThreadPoolExecutor

    private val mainHandler = LooperHandler(Looper.getMainLooper())
    private val workerHandler: LooperHandler

    fun isEnabled(): Boolean {
        return CoreServices.getStateService().isEnabled()
    }

    fun postDelayedOnMain(delayMillis: Int, action: Runnable): HandlerTask {
        return mainHandler.schedule(delayMillis, action)
    }

    fun postOnMain(action: Runnable) {
        mainHandler.schedule(0, action)
    }

    fun <T> callOnMain(timeout: Long, action: Callable<T>): T {
        val handler = mainHandler
        return if (handler.looper == Looper.myLooper()) {
            action.call()
        } else {
            val task = FutureTask(action)
            handler.post(task)
            // The timeout is in seconds, and 0 waits without limit; a failing action surfaces as
            // an ExecutionException, and an expired wait as a TimeoutException.
            if (timeout == 0L) task.get()
            else task.get(timeout, TimeUnit.SECONDS)
        }
    }

    fun postDelayedOnWorker(delayMillis: Int, action: Runnable): HandlerTask {
        return workerHandler.schedule(delayMillis, action)
    }

    fun postOnWorker(action: Runnable) {
        workerHandler.post(action)
    }

    fun execute(action: Runnable) {
        executor.execute(action)
    }

    fun getWorkerHandler(): LooperHandler {
        return workerHandler
    }

    fun postImmediateOnWorker(action: Runnable) {
        workerHandler.schedule(0, action)
    }

    init {
        val workerThread = HandlerThread("CASHandler")

        // With an unbounded queue the pool never grows past four threads, and extra work waits in
        // the queue.
        executor = ThreadPoolExecutor(
            4,
            4,
            5L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue<Runnable>(),
            WorkerThreadFactory()
        )
        // This lets even the core threads exit after 5 s idle, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true)

        // The thread must be started before its looper is read, because HandlerThread gives no
        // looper until it runs.
        workerThread.start()

        workerHandler = LooperHandler(workerThread.looper)
    }
}
