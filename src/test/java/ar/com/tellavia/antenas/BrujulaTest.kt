/*
 * Robolectric tests of the compass fragment: the heading text and arrow angle, the toast shown
 * when there is no compass, and the arrow's alert near an antenna's bearing.
 */
package ar.com.tellavia.antenas

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BrujulaTest {
    /**
     * Opens the fragment through the activity, calls esperar, then returns the same activity.
     */
    private fun abrir(a: AntenaActivity) = a.also {
        it.abrir(BrujulaFragment())
        esperar()
    }

    @Test
    fun muestraElRumboYGiraLaFlecha() {
        val a = abrir(iniciar())
        rumbo(30.4)
        assertEquals("30°", a.findViewById<TextView>(R.id.rumbo).text)
        // The arrow turns opposite to the heading by the unrounded value, while the text shows it
        // rounded.
        assertEquals(-30.4, a.findViewById<FlechaView>(R.id.flecha).angulo, 0.01)
        rumbo(359.7)
        // 359.7 rounds to 360, which shows as 0°, so the text wraps at a full turn.
        assertEquals("0°", a.findViewById<TextView>(R.id.rumbo).text)
    }

    @Test
    fun sinBrujulaAvisa() {
        val a = abrir(iniciar(brujula = false))
        assertEquals(a.getString(R.string.aviso_no_hay_brújula), ShadowToast.getTextOfLatestToast())
    }

    /** The nearest antennas are at 132° from the location. */
    @Test
    fun alertaSoloCercaDelRumboDeUnaAntena() {
        val flecha = abrir(iniciar()).findViewById<FlechaView>(R.id.flecha)
        // 140° is 8° from the 132° bearing and must not alert.
        rumbo(140.0)
        assertFalse(flecha.enAlerta)
        // 135° is 3° from that bearing and must alert, so the threshold lies between 3° and 8°.
        rumbo(135.0)
        assertTrue(flecha.enAlerta)
    }
}
