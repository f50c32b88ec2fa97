package billing

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Stand-in for the app store's billing service, which can't be had here. It answers unpaid; only a
 * test's own call to [comprarEnPrueba] reports the purchase made.
 */
object Facturacion {
    private val comprado = MutableStateFlow(false)

    fun compra(): StateFlow<Boolean> = comprado

    fun comprarEnPrueba() {
        comprado.value = true
    }
}
