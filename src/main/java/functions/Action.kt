/*
 * A callback with no arguments and no result; a lambda can implement it.
 */
package functions

fun interface Action {
    fun invoke()
}
