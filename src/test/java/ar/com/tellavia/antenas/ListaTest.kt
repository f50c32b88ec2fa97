/*
 * Exercises the antenna list from the fixed position that iniciar simulates: ordering by distance,
 * the waiting and permission-denied states, and hiding an antenna by swiping. textos reads only
 * visible TextViews in layout order, so every assertion depends on the row layout and on which
 * views are shown.
 */
package ar.com.tellavia.antenas

import android.content.pm.PackageManager
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import listing.ItemTouchCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListaTest {
    @Test
    fun muestraLasAntenasMasCercanasPrimero() {
        val a = iniciar()
        // Rows list name, power and distance, so seven texts cover the first two rows and the
        // first text after them; from (-34.59, -58.40) the nearer tower is 2,3 km away and the
        // next is 54,9 km away.
        assertEquals(
            listOf("Torre Obelisco, Buenos Aires", "10 kW", "2,3 km", "Cerro La Plata", "2,5 kW", "54,9 km", "ar-rosario"),
            textos(a.findViewById(R.id.antenas)).take(7)
        )
    }

    @Test
    fun sinUbicacionEsperaYSinPermisoLoDice() {
        val a = iniciar(ubicacion = false)
        // With no simulated location the list keeps waiting, so the progress bar stays visible.
        assertTrue(a.findViewById<View>(R.id.progressBar).isShown)
        val b = iniciar(permiso = false)
        val pedido = shadowOf(b).lastRequestedPermission
        // The request's own code is fed back with PERMISSION_DENIED, as the system dialog would
        // report a refusal.
        b.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        esperar()
        // Only the sin_permiso message may remain visible in the container.
        assertEquals(listOf(b.getString(R.string.sin_permiso)), textos(b.findViewById(R.id.contenedor)))
    }

    @Test
    fun deslizarOcultaLaAntena() {
        val a = iniciar()
        val rv = a.findViewById<RecyclerView>(R.id.antenas)
        // The swipe is driven by calling onSwiped directly on a callback built for the list
        // fragment, not by a touch gesture.
        ItemTouchCallback(a.supportFragmentManager.findFragmentById(R.id.contenedor)!!)
            .onSwiped(rv.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        esperar()
        // Once the nearest antenna is hidden, the next one moves to the top.
        assertEquals("Cerro La Plata", textos(rv).first())
        assertFalse(textos(rv).contains("Torre Obelisco, Buenos Aires"))
    }
}
