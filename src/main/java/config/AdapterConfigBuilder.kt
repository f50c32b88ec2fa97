/*
 * Mutable holder for ConcatAdapter settings, defaulting to isolated view types and no stable ids,
 * which build turns into a Config.
 */
package config

import androidx.recyclerview.widget.ConcatAdapter

class AdapterConfigBuilder(id: Int) {
    @JvmField var isolateViewTypes = true
    @JvmField var stableIdMode = ConcatAdapter.Config.StableIdMode.NO_STABLE_IDS

    fun build() = ConcatAdapter.Config.Builder().setIsolateViewTypes(isolateViewTypes).setStableIdMode(stableIdMode).build()
}
