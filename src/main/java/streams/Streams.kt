/*
 * Stream types layered on kotlinx.coroutines flows by delegation, a factory for mutable state
 * holders and the sharing start policy.
 */
package streams

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow

interface Stream<T> : Flow<T>

interface StateStream<T> : StateFlow<T>, Stream<T>

class ReadonlyStateStream<T>(f: StateFlow<T>) : StateStream<T>, StateFlow<T> by f

/**
 * Typed only as MutableStateFlow; it is not a Stream.
 */
class MutableStateStream<T>(f: MutableStateFlow<T>) : MutableStateFlow<T> by f

object StateStreams {
    @JvmStatic fun <T> create(v: T) = MutableStateStream(MutableStateFlow(v))
}

object Sharing {
    /**
     * Eagerly starts the upstream at once and never stops it, even when there are no subscribers.
     */
    @JvmStatic fun defaultStart() = SharingStarted.Eagerly
}
