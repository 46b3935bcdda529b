/*
 * Checks PollingTask's stop and cancel rules: a task whose invoke returns false is no longer
 * active and ignores later run calls, and cancel keeps a delayed post from running.
 */
package com.velvovik.sdk.base

import android.os.Handler
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PollingTaskTest {

    private class Counter(val stopAfter: Int) : PollingTask() {
        var calls = 0
        override fun invoke(): Boolean = ++calls < stopAfter
    }

    @Test
    fun stopsForGoodWhenInvokeFailsAndCancelRemovesPendingRun() {
        val handler = Handler(Looper.getMainLooper())
        val task = Counter(stopAfter = 2)
        task.setHandler(handler)
        // With stopAfter 2, the first run returns true (1 < 2) and the second false (2 < 2), so
        // the third run must not invoke again.
        repeat(3) { task.run() }
        assertEquals(2, task.calls)
        assertFalse(task.isActive())

        val pending = Counter(stopAfter = 10)
        pending.setHandler(handler)
        handler.postDelayed(pending, 1000)
        pending.cancel()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(0, pending.calls)
    }
}
