/*
 * Static helpers over AndroidX and kotlinx.coroutines: a lazily created ViewModel, a coroutine
 * launch in a given scope, an owner's lifecycle scope and a DataStore boolean key.
 */
package ktx

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class Extensions {
    companion object {
        /**
         * ViewModelLazy keeps the producers and runs them only on the first access of value; after
         * that it returns the cached ViewModel.
         */
        @JvmStatic fun <VM : ViewModel> createViewModelLazy(
            fragment: Fragment, kclass: KClass<VM>, store: () -> ViewModelStore,
            extras: () -> CreationExtras, factory: () -> ViewModelProvider.Factory
        ) = ViewModelLazy(kclass, store, factory, extras)

        @JvmStatic fun launch(scope: CoroutineScope, ctx: CoroutineContext?, start: Int, block: suspend CoroutineScope.() -> Unit, mask: Int) =
            scope.launch(ctx ?: EmptyCoroutineContext, block = block)

        /**
         * This scope is cancelled when the owner's lifecycle is destroyed.
         */
        @JvmStatic fun lifecycleScope(owner: LifecycleOwner) = owner.lifecycleScope

        /**
         * Keys with the same name address the same stored value.
         */
        @JvmStatic fun booleanKey(name: String) = booleanPreferencesKey(name)
    }
}
