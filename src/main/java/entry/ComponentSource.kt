/*
 * Exposes one object through component(), typed as Any, so callers must cast it.
 */
package entry

interface ComponentSource {
    fun component(): Any
}
