/*
 * Logs message with error appended at error level, attaching the stack trace of cause.
 */
package com.velvovik.internal

import android.util.Log

object ErrorLogger {

    fun logError(error: Throwable, message: String, tag: String, cause: Throwable) {
        Log.e(tag, message + error, cause)
    }
}
