package com.velvovik.mediation

import android.app.Activity
import android.content.Context

/**
 * The application context and the current activity, if any.
 */
interface ContextService {
    val context: Context
    val activity: Activity?
}
