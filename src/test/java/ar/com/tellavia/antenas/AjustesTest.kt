/*
 * Robolectric tests of the settings screen opened from the options menu. One test checks that
 * clicking the row at index 0 writes the keep-screen-on preference to DataStore; the other checks
 * that the row at index 5 shows a dialog.
 */
package ar.com.tellavia.antenas

import android.app.AlertDialog
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import preferencias.flujoPreferencia

@RunWith(RobolectricTestRunner::class)
class AjustesTest {
    @Test
    fun apagarLaPantallaEncendidaSeLeeEnLaPreferencia() {
        val a = iniciar()
        shadowOf(a).clickMenuItem(R.id.action_ajustes)
        esperar()
        val clave = booleanPreferencesKey("mantener_pantalla_encendida")
        fila(a, 0).performClick()
        // The default passed here is true, so false can only come from a stored value; the next
        // check passes false as the default for the same reason.
        assertFalse(runBlocking { flujoPreferencia(a, clave, true).first() })
        fila(a, 0).performClick()
        // A second click on the same row must store the opposite value.
        assertTrue(runBlocking { flujoPreferencia(a, clave, false).first() })
    }

    @Test
    fun elConsentimientoMuestraElFormulario() {
        val a = iniciar()
        shadowOf(a).clickMenuItem(R.id.action_ajustes)
        esperar()
        fila(a, 5).performClick()
        // Passes only if the latest dialog is a platform AlertDialog that is still showing.
        assertTrue((ShadowAlertDialog.getLatestDialog() as AlertDialog).isShowing)
    }
}
