/*
 * Holds a banner size in dp with a kind code and converts it to pixels. The kind code is 0 for
 * fixed sizes, 2 for anchored adaptive and 3 for inline adaptive. The companion builds the three
 * fixed sizes, builds adaptive sizes whose height comes from BannerSizes.adaptiveHeight, and picks
 * a fixed size to suit the screen. fitToScreen goes the other way and picks a fixed size that fits
 * inside this one. Equality and hashing ignore the kind, so an adaptive size with the same dp as a
 * fixed size compares equal to it.
 */
package ads.bridge

import android.content.Context
import android.content.res.Configuration
import com.velvovik.internal.BannerSizes
import kotlin.math.roundToInt

class AdSize private constructor(private val width: Int, private val height: Int, private val type: Int) {

    fun getWidth(): Int = width
    fun getHeight(): Int = height
    fun isAnchoredAdaptive(): Boolean = type == 2
    fun isInlineAdaptive(): Boolean = type == 3

    fun getWidthPixels(context: Context): Int {
        val displayMetrics = context.resources.displayMetrics
        // Adding 0.5 before truncating rounds to the nearest pixel; 50 dp at density 2.625 gives
        // 131.25 + 0.5, which truncates to 131.
        return (width * displayMetrics.density + 0.5f).toInt()
    }

    fun getHeightPixels(context: Context): Int {
        val displayMetrics = context.resources.displayMetrics
        return (height * displayMetrics.density + 0.5f).toInt()
    }

    override fun equals(other: Any?): Boolean {
        return other is AdSize
                && other.width == width
                && other.height == height
    }

    override fun hashCode(): Int {
        return width * 31 + height
    }

    override fun toString(): String {
        return "($width, $height)"
    }

    // Largest standard size that fits into this size, or null if none fits.
    fun fitToScreen(): AdSize? {
        val sizes = arrayOf(MEDIUM_RECTANGLE, LEADERBOARD, BANNER)
        // Sizes are checked in this order, so a 728×250 size yields MEDIUM_RECTANGLE rather than
        // LEADERBOARD. A 320×40 size fits none of them and gives null.
        for (size in sizes) {
            if (width >= size.width && height >= size.height) return size
        }

        return null
    }

    companion object {
        @JvmField
        val BANNER = AdSize(320, 50, 0)

        @JvmField
        val LEADERBOARD = AdSize(728, 90, 0)

        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250, 0)

        fun getAdaptiveSize(context: Context, maxWidthDP: Int): AdSize {
            return createAdaptiveSize(context, maxWidthDP, Configuration.ORIENTATION_UNDEFINED)
        }

        fun createAdaptiveSize(context: Context, maxWidthDP: Int, orientation: Int): AdSize {
            val applicationContext: Context = context.applicationContext ?: context

            // A negative width means the full screen width, which is the pixel width divided by
            // density and rounded; 1080 px at density 3 gives 360 dp. Any other width below 320 is
            // raised to 320.
            val width: Int = if (maxWidthDP < 0) {
                val display = applicationContext.resources.displayMetrics
                (display.widthPixels / display.density).roundToInt()
            } else {
                maxWidthDP.coerceAtLeast(BANNER.getWidth())
            }

            val height = BannerSizes.adaptiveHeight(applicationContext, width, orientation)
            return AdSize(width, height, 2)
        }

        /**
         * Passes -1, so the width is the full screen width; the size keeps the adaptive
         * dimensions as an inline one.
         */
        fun getInlineBannerSize(context: Context): AdSize {
            val size = getAdaptiveSize(context, -1)
            return AdSize(size.width, size.height, 3)
        }

        fun getBannerSizeFor(context: Context): AdSize {
            val displayMetrics = context.resources.displayMetrics
            val dpHeight = (displayMetrics.heightPixels / displayMetrics.density).roundToInt()
            val dpWidth = (displayMetrics.widthPixels / displayMetrics.density).roundToInt()

            // LEADERBOARD is chosen only for a screen taller than 720 dp and at least 728 dp wide.
            // An 800×1280 dp screen qualifies, while a 411×891 dp screen gets BANNER.
            if (dpHeight > 720 && dpWidth >= LEADERBOARD.width) {
                return LEADERBOARD
            }

            return BANNER
        }
    }
}
