/*
 * Starts a HelperConfig for a context; its name and callback stay null until they are set.
 */
package sqlconfig

import android.content.Context
import sqlhelper.HelperConfig

object HelperConfigs {
    @JvmStatic fun builder(context: Context) = HelperConfig(context)
}
