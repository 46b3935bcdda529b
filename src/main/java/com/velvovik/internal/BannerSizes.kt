package com.velvovik.internal

import android.content.Context
import android.content.res.Configuration
import kotlin.math.roundToInt

object BannerSizes {

    /**
     * Height in dp of an adaptive banner of the given width: 15 % of the width, between 50 and 90,
     * and no more than 15 % of the screen height in the orientation (0 the current one).
     */
    fun adaptiveHeight(context: Context, widthDp: Int, orientation: Int): Int {
        val metrics = context.resources.displayMetrics
        val shortSide = minOf(metrics.widthPixels, metrics.heightPixels) / metrics.density
        val longSide = maxOf(metrics.widthPixels, metrics.heightPixels) / metrics.density
        val screenHeight = when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> longSide
            Configuration.ORIENTATION_LANDSCAPE -> shortSide
            else -> metrics.heightPixels / metrics.density
        }
        val height = (widthDp * 0.15f).roundToInt().coerceIn(50, 90)
        return minOf(height, maxOf(50, (screenHeight * 0.15f).roundToInt()))
    }
}
