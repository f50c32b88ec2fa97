package contextfix

import android.content.Context

object ContextChecks {
    /** The fix is on: a fragment's context is wrapped only while it has one. */
    @JvmStatic fun alwaysWraps(ctx: Context?) = false
}
