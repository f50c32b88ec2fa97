/*
 * Drives the map screen through its view model: text search results, the contour list and the
 * stored preference that turns it off, placing a location by tapping the drawing, and the payment
 * state. The view model is fetched from the fragment that the map menu item puts in the container,
 * so the test reads the same instance the screen uses.
 */
package ar.com.tellavia.antenas

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import app.Pagos
import defaults.Defaults
import dibujo.Dibujo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preferencias.dataStore

@RunWith(RobolectricTestRunner::class)
class MapaTest {
    @Test
    fun buscaDibujaContornosEligeLugarYNoPaga() {
        val a = iniciar()
        shadowOf(a).clickMenuItem(R.id.action_mapa)
        esperar()
        val vm = ViewModelProvider(a.supportFragmentManager.findFragmentById(R.id.contenedor)!!)[MapaViewModel::class.java]
        val filtro = a.findViewById<EditText>(R.id.filtro)
        filtro.setText("hudson")
        esperar()
        // A search for "hudson" yields the single result us-empire.
        assertEquals("[us-empire]", vm.resultados.value.toString())
        filtro.setText(" ")
        esperar()
        // A blank filter resets the results to null, not to an empty list.
        assertNull(vm.resultados.value)
        // With default preferences, six contours are exposed for drawing.
        assertEquals(6, (vm.contornosFlow.value as List<*>).size)
        // The key name must match the one the app reads from its dataStore; setting it to false
        // replaces the contours with Defaults.EMPTY.
        val lineas = booleanPreferencesKey("dibujar_líneas")
        runBlocking { a.dataStore.edit { it[lineas] = false } }
        esperar()
        assertEquals(Defaults.EMPTY, vm.contornosFlow.value)
        // Removing the key restores the default for the steps that follow.
        runBlocking { a.dataStore.edit { it.remove(lineas) } }
        val dibujo = a.findViewById<Dibujo>(R.id.mapaDibujo)
        // A lone ACTION_UP at (10, 10), with no DOWN before it, is enough to set Lugar.actual.
        dibujo.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertNotNull(Lugar.actual.value)
        a.findViewById<android.view.View>(R.id.quitar_lugar).performClick()
        assertNull(Lugar.actual.value)
        // pagado is expected to remain false after the whole flow.
        assertFalse((vm.pagos.get() as Pagos).pagado.value)
    }
}
