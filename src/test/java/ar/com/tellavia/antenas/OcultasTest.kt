/*
 * Covers hidden antennas: hiding one through the repository, opening the hidden list from the main
 * list's last row, unhiding it there and seeing it return to the top. It also checks that a
 * database file with another schema is refused.
 */
package ar.com.tellavia.antenas

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import datos.DbConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sqlhelper.OpenHelper

@RunWith(RobolectricTestRunner::class)
class OcultasTest {
    @Test
    fun ocultaYVuelveAMostrar() {
        val a = iniciar()
        a.componente.antenasRepository.ocultar(Antena.Spec("ar-obelisco"))
        esperar()
        val lista = a.findViewById<RecyclerView>(R.id.antenas)
        // The last row has to be scrolled into view first, because
        // findViewHolderForAdapterPosition returns null for unbound rows and the !! would then
        // throw.
        lista.scrollToPosition(lista.adapter!!.itemCount - 1)
        esperar()
        lista.findViewHolderForAdapterPosition(lista.adapter!!.itemCount - 1)!!.itemView.performClick()
        esperar()
        val rv = a.findViewById<RecyclerView>(R.id.rv)
        assertEquals(listOf("Torre Obelisco, Buenos Aires"), textos(rv))
        // Tapping the only hidden row unhides it, leaving the empty view shown.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        esperar()
        assertTrue(a.findViewById<View>(android.R.id.empty).isShown)
        a.onBackPressedDispatcher.onBackPressed()
        esperar()
        // The list is scrolled back so that the first row is bound and visible to textos.
        a.findViewById<RecyclerView>(R.id.antenas).scrollToPosition(0)
        esperar()
        assertEquals("Torre Obelisco, Buenos Aires", textos(a.findViewById(R.id.antenas)).first())
    }

    @Test
    fun noAbreUnaBaseDeOtroEsquema() {
        val app = RuntimeEnvironment.getApplication()
        // The file is given an identidad table, a foreign hash and version 1, so it opens as
        // SQLite but belongs to a different schema.
        app.openOrCreateDatabase("otra.db", 0, null).use {
            it.execSQL("CREATE TABLE identidad (id INTEGER PRIMARY KEY, hash TEXT)")
            it.execSQL("INSERT INTO identidad VALUES (1, 'otro')")
            it.version = 1
        }
        val db = Database_Impl().apply { abrir(DbConfig(app, "otra.db", ::OpenHelper)) }
        // Only the first real open is wrapped, so abrir must not throw; the refusal has to surface
        // as an IllegalStateException from readableDatabase.
        assertThrows(IllegalStateException::class.java) { db.helper.readableDatabase }
    }
}
