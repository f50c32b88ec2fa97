/*
 * A SQL holder with argument slots, and a flow that reruns a Callable whenever the tracker's
 * counter for any listed table changes.
 */
package persistence

import datos.BaseDeDatos
import java.util.concurrent.Callable
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class SqlQuery private constructor(val sql: String, val args: Array<String?>) {
    companion object {
        /**
         * Each of the argCount slots starts as null, and each call builds a new object.
         */
        @JvmStatic fun acquire(argCount: Int, sql: String) = SqlQuery(sql, arrayOfNulls(argCount))
    }
}

/** Emits the query's result now and again after every change to [tables]. */
class QueryFlow<T>(inTx: Boolean, db: BaseDeDatos, tables: Array<String>, callable: Callable<T>, c: Continuation<*>?) :
    Flow<T> by combine(tables.map { db.tracker.observar(it) }, { callable.call() })
