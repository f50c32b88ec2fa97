/*
 * A one-method interface that produces a value on get; a lambda can implement it.
 */
package deferred

fun interface LazyRef<T> {
    fun get(): T
}
