/*
 * Finds a view by id in v's subtree, or returns null when none matches.
 */
package views

import android.view.View

object ViewLookup {
    @JvmStatic fun findChildViewById(v: View, id: Int): View? = v.findViewById(id)
}
