/*
 * Exposes kotlinx flow operators as static methods so Java code can chain them; stateIn also wraps
 * the resulting StateFlow in ReadonlyStateStream.
 */
@file:OptIn(ExperimentalCoroutinesApi::class)

package concurrency

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import streams.ReadonlyStateStream

object Flows {
    /**
     * mapLatest cancels a transform still running for an older value when a newer one arrives.
     */
    @JvmStatic fun <T, R> mapLatest(f: Flow<T>, t: suspend (T) -> R) = f.mapLatest(t)
    @JvmStatic fun <T> stateIn(f: Flow<T>, s: CoroutineScope, st: SharingStarted, v: T) = ReadonlyStateStream(f.stateIn(s, st, v))
    @JvmStatic fun <T> onEach(f: Flow<T>, a: suspend (T) -> Unit) = f.onEach(a)
    @JvmStatic fun <T> launchIn(f: Flow<T>, s: CoroutineScope) = f.launchIn(s)
    /**
     * flowWithLifecycle collects upstream only while the lifecycle is at least STARTED, by
     * default.
     */
    @JvmStatic fun <T> withLifecycle(f: Flow<T>, l: Lifecycle) = f.flowWithLifecycle(l)
}
