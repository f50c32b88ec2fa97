/*
 * Each producer reads owner.value on every call, so the owner is resolved no sooner than the first
 * ViewModel request.
 */
package viewmodels

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/** The owner's store, extras and factory, as `viewModels()` takes them. */
class StoreProducer(private val owner: Lazy<ViewModelStoreOwner>, id: Int) : () -> ViewModelStore {
    override fun invoke() = owner.value.viewModelStore
}

class ExtrasProducer(private val owner: Lazy<ViewModelStoreOwner>, id: Int) : () -> CreationExtras {
    /**
     * An owner without default factory support gives CreationExtras.Empty.
     */
    override fun invoke() = (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
}

class FactoryProducer(private val f: Fragment, private val owner: Lazy<ViewModelStoreOwner>, id: Int) : () -> ViewModelProvider.Factory {
    /**
     * When the owner has no default factory, the fragment's own default factory is used instead.
     */
    override fun invoke() = (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
        ?: f.defaultViewModelProviderFactory
}
