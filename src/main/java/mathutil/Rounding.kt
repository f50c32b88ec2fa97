/*
 * Rounds to the nearest Int, with ties going up; NaN throws, and values beyond the Int range clamp
 * to its limits.
 */
package mathutil

import kotlin.math.roundToInt

object Rounding {
    @JvmStatic fun roundToInt(x: Double) = x.roundToInt()
}
