/*
 * viewModelLazy resolves nothing when it is called. The store, extras and factory producers run
 * only on the first access of the lazy value, so they must be usable by then.
 */
package ext

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass
import ktx.Extensions

/** The same extensions as [Extensions], under the names BrujulaFragment and MapaViewModel use. */
class Ext : Extensions() {
    companion object {
        /**
         * Delegates to Extensions.createViewModelLazy, so it returns the same kind of lazy as that
         * method.
         */
        @JvmStatic fun <VM : ViewModel> viewModelLazy(
            fragment: Fragment, kclass: KClass<VM>, store: () -> ViewModelStore,
            extras: () -> CreationExtras, factory: () -> ViewModelProvider.Factory
        ) = Extensions.createViewModelLazy(fragment, kclass, store, extras, factory)

        @JvmStatic fun lifecycleScopeOf(owner: LifecycleOwner) = Extensions.lifecycleScope(owner)
    }
}
