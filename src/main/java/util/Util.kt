/*
 * Builds lazy values from a LazyMode, and repeats a suspend block while a fragment's view is
 * resumed.
 */
package util

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import lazy.LazyMode
import lazy.LazyValue

object LazyFactory {
    /**
     * The mode's name picks the LazyThreadSafetyMode; a name with no match makes valueOf throw
     * IllegalArgumentException.
     */
    @JvmStatic fun <T> create(mode: LazyMode, producer: () -> T): LazyValue<T> =
        object : LazyValue<T>, Lazy<T> by lazy(LazyThreadSafetyMode.valueOf(mode.name), producer) {}
}

/** Runs [bloque] each time the fragment's view is resumed. */
fun lanzarCuandoReanudado(fragment: Fragment, bloque: suspend () -> Unit) {
    // Must be called while the fragment has a view, since viewLifecycleOwner throws otherwise.
    val owner = fragment.viewLifecycleOwner
    // bloque is cancelled when the view leaves RESUMED and starts again on the next resume; the
    // loop ends when the view's lifecycle is destroyed.
    owner.lifecycleScope.launch { owner.repeatOnLifecycle(Lifecycle.State.RESUMED) { bloque() } }
}
