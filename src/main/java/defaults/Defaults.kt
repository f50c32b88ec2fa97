/*
 * One shared empty list typed List<Nothing>, so it can stand for any List.
 */
package defaults

object Defaults {
    @JvmField val EMPTY = emptyList<Nothing>()
}
