package billing

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Stand-in for the app store's billing service, which is not rebuilt here: it always answers unpaid. */
object Facturacion {
    fun compra(): StateFlow<Boolean> = MutableStateFlow(false)
}
