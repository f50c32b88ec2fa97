/*
 * Delegating wrappers that only add the DataFlow type; StateDataFlow also keeps StateFlow's value.
 */
package flows

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface DataFlow<T> : Flow<T>

class StateDataFlow<T>(f: StateFlow<T>) : DataFlow<T>, StateFlow<T> by f

open class WrappedFlow<T>(f: Flow<T>) : DataFlow<T>, Flow<T> by f

class OnEachFlow<T>(f: Flow<T>) : WrappedFlow<T>(f)
