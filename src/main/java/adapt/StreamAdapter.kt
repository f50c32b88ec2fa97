/*
 * Exposes another Flow as its own by delegation: collecting a StreamAdapter collects the wrapped
 * flow.
 */
package adapt

import kotlinx.coroutines.flow.Flow

class StreamAdapter<T>(f: Flow<T>, id: Int) : Flow<T> by f
