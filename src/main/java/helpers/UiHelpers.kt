/*
 * The factory reads the application's component on each create call, not when the factory is
 * built. The fragment must therefore be attached to an activity whenever a ViewModel is first
 * requested, or requireActivity throws.
 */
package helpers

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import ar.com.tellavia.antenas.MapaViewModel
import ar.com.tellavia.antenas.componente
import ar.com.tellavia.antenas.lista.OcultasFragment

object UiHelpers {
    /**
     * Returns null when no view with that id is in v's subtree, v included.
     */
    @JvmStatic fun findView(v: View, id: Int): View? = v.findViewById(id)

    /** Builds MapaViewModel and OcultasViewModel from the app's component, and hands the rest to [delegate]. */
    @JvmStatic fun viewModelFactory(f: Fragment, delegate: ViewModelProvider.Factory) = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            val app = f.requireActivity().application
            val c = app.componente
            // Matching is by exact class, so a subclass of either listed ViewModel falls through
            // to delegate.
            return when (modelClass) {
                MapaViewModel::class.java -> MapaViewModel(app, c.pagos, c.cacheDeContornos, c.antenasRepository)
                OcultasFragment.OcultasViewModel::class.java -> OcultasFragment.OcultasViewModel(app, c.antenasRepository)
                else -> delegate.create(modelClass, extras)
            } as T
        }
    }
}
