package viewmodels

import androidx.fragment.app.Fragment

/** 1/14: the activity's ViewModelStore; 2/15: the activity's default factory; 16: the fragment. */
@Suppress("UNCHECKED_CAST")
class FragmentProducer<T>(private val f: Fragment, private val id: Int) : () -> T {
    /**
     * Any other id returns the fragment; T must match the id's kind or the cast fails on use.
     */
    override fun invoke() = when (id) {
        1, 14 -> f.requireActivity().viewModelStore
        2, 15 -> f.requireActivity().defaultViewModelProviderFactory
        else -> f
    } as T
}
