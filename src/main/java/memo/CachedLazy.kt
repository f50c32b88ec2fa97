/*
 * Calls provider.get() once, on the first get, under lazy's synchronized default mode, and reuses
 * that value afterwards.
 */
package memo

import deferred.LazyRef
import javax.inject.Provider

class CachedLazy<T>(provider: Provider<T>) : LazyRef<T> {
    private val valor by lazy { provider.get() }

    override fun get() = valor

    companion object {
        @JvmStatic fun <T> of(provider: Provider<T>) = CachedLazy(provider)
    }
}
