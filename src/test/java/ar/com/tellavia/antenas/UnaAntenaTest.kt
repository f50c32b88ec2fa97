/*
 * Checks the detail screen reached by tapping the first row of the list: its texts and channels,
 * the compass arrow, the keep-screen-on flag after moving to settings, and distance formatting.
 * abrirObelisco relies on the list putting the Obelisco tower first from the simulated position.
 */
package ar.com.tellavia.antenas

import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import comun.formatearDistancia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnaAntenaTest {
    private fun abrirObelisco() = iniciar().also {
        // Row 0 is bound without scrolling because it is the top row.
        it.findViewById<RecyclerView>(R.id.antenas).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        esperar()
    }

    @Test
    fun muestraLaAntenaYSusCanales() {
        val a = abrirObelisco()
        assertEquals(
            listOf("Torre Obelisco, Buenos Aires", "2,3 km", "10 kW", "7.1 Canal Siete", "RF 24", "7.2 Noticias Siete", "RF 24"),
            textos(a.findViewById(R.id.contenedor)).take(7)
        )
    }

    @Test
    fun laBrujulaGiraLaFlechaHaciaLaAntena() {
        val a = abrirObelisco()
        // rumbo(30) sends a z-axis rotation quaternion (0, 0, sin(-15°), cos(-15°)), that is, half
        // of -30 degrees.
        rumbo(30.0)
        // The arrow angle is the bearing from the device to the antenna minus the heading; for
        // example, a bearing of 50° with a heading of 30° gives 20°, checked to within 0.01.
        val esperado = a.componente.antenasRepository.cargadas.antenas[0].rumboDesde(Coordenadas(-34.59, -58.40)) - 30
        assertEquals(esperado, a.findViewById<FlechaView>(R.id.flecha).angulo, 0.01)
    }

    @Test
    fun trasSalirDelDetalleSuPreferenciaNoEnciendeLaPantalla() {
        val a = abrirObelisco()
        shadowOf(a).clickMenuItem(R.id.action_ajustes)
        esperar()
        val fila = fila(a, 0)
        fila.performClick()
        esperar()
        // The first settings row is clicked twice; after leaving the detail screen, neither click
        // may leave FLAG_KEEP_SCREEN_ON on the window.
        fila.performClick()
        esperar()
        assertFalse(a.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }

    @Test
    fun formateaMetrosYKilometros() {
        val a = iniciar()
        // 850 stays in metres, while 12345 is shown in kilometres with one decimal and a decimal
        // comma.
        assertEquals("850 m", formatearDistancia(a, 850f))
        assertEquals("12,3 km", formatearDistancia(a, 12345f))
    }
}
