/*
 * Static helpers for Java callers: wrap an array as Entries and check a state.
 */
package common

import enums.Entries

object Utils {
    @JvmStatic fun <E> entriesOf(valores: Array<E>) = Entries(valores)

    @JvmStatic fun checkState(ok: Boolean, msg: String) = check(ok) { msg }
}
