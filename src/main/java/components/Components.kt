/*
 * Reaches the app container from fragments and contexts. FragmentComponents builds a
 * fragment-level component over the activity's app container on first use. unwrap strips
 * ContextWrapper layers down to an Activity. WrappedFragmentContext hands out a layout inflater
 * bound to itself.
 */
package components

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import app.FragmentComponentImpl
import ar.com.tellavia.antenas.componente

class FragmentComponents(private val fragment: Fragment) {
    /**
     * requireActivity throws if component() is first called before the fragment is attached.
     */
    private val impl by lazy { FragmentComponentImpl(fragment.requireActivity().componente) }

    fun component() = impl

    companion object {
        /** The Activity under [ctx]'s wrappers. */
        @JvmStatic fun unwrap(ctx: Context): Context {
            var c = ctx
            // Stops at the first Activity or the first non-wrapper; when no Activity is found,
            // that non-wrapper is returned.
            while (c is ContextWrapper && c !is Activity) c = c.baseContext
            return c
        }
    }
}

/** A fragment's context; its layout inflater is cloned into it. */
class WrappedFragmentContext private constructor(base: Context?, private val origen: LayoutInflater?) : ContextWrapper(base) {
    constructor(base: Context?, fragment: Fragment) : this(base, null)
    constructor(inflater: LayoutInflater, fragment: Fragment) : this(inflater.context, inflater)

    /**
     * Cloned on the first inflater request, so views inflated through it get this wrapper as their
     * context.
     */
    private val inflador by lazy { (origen ?: LayoutInflater.from(baseContext)).cloneInContext(this) }

    override fun getSystemService(name: String): Any? = if (name == LAYOUT_INFLATER_SERVICE) inflador else super.getSystemService(name)
}
