/*
 * Static entry points over kotlinx.coroutines: FlowOperators takes the flow as its first argument
 * and applies onEach, flowWithLifecycle, launchIn or flowOn to it, so callers chain these as
 * nested calls instead of extension calls.
 */
package coroutines

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import flows.DataFlow
import flows.OnEachFlow
import flows.WrappedFlow
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

object DispatcherPool {
    /**
     * Dispatchers.IO, the dispatcher for blocking work.
     */
    @JvmField val background = Dispatchers.IO
}

object FlowOperators {
    @JvmStatic fun <T> onEach(f: Flow<T>, a: suspend (T) -> Unit) = OnEachFlow(f.onEach(a))
    @JvmStatic fun <T> flowWithLifecycle(f: Flow<T>, l: Lifecycle) = f.flowWithLifecycle(l)
    @JvmStatic fun <T> launchIn(f: Flow<T>, s: CoroutineScope) = f.launchIn(s)
    /**
     * The flowOn result is wrapped only so that it is typed as DataFlow.
     */
    @JvmStatic fun <T> flowOn(f: Flow<T>, d: CoroutineDispatcher): DataFlow<T> = WrappedFlow(f.flowOn(d))
}
