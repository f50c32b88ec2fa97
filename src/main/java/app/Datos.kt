/*
 * Stores per-antenna hide settings in SQLite and reads the bundled antenna catalogue from a JSON
 * asset. AntenasRepository's ocultar and mostrar write through AntenaConfigDaoImpl, which runs the
 * SQL on the writable database and then notifies the database's tracker with the table name. The
 * catalogue is parsed on first access and kept for the repository's life.
 */
package app

import android.content.Context
import ar.com.tellavia.antenas.Antena
import ar.com.tellavia.antenas.AntenasCargadas
import ar.com.tellavia.antenas.Canal
import ar.com.tellavia.antenas.Database
import comun.Pais
import org.json.JSONArray

/**
 * The repository writes "O" here to mark an antenna hidden, and id holds the antenna's Spec id.
 */
data class AntenaConfig(val id: String, val ocultarODestacar: String)

interface AntenaConfigDao {
    fun guardar(config: AntenaConfig)
    fun borrar(config: AntenaConfig)
}

class AntenaConfigDaoImpl(@JvmField val db: Database) : AntenaConfigDao {
    override fun guardar(config: AntenaConfig) =
        escribir("INSERT OR REPLACE INTO AntenaConfig (id, ocultarODestacar) VALUES (?, ?)", config.id, config.ocultarODestacar)

    /**
     * Deletes by id alone; the ocultarODestacar value of the passed config plays no part.
     */
    override fun borrar(config: AntenaConfig) = escribir("DELETE FROM AntenaConfig WHERE id = ?", config.id)

    /**
     * The tracker is notified only after execSQL returns, so a write that throws sends no
     * notification.
     */
    private fun escribir(sql: String, vararg args: String) {
        db.helper.writableDatabase.execSQL(sql, args)
        db.tracker.notificar("AntenaConfig")
    }
}

class AntenasRepository(private val context: Context, @JvmField val database: Database) {
    /** The antennas of assets/antenas.json, read once. */
    val cargadas by lazy {
        // Reads the whole asset into memory. A missing required key makes getString or getDouble
        // throw, and an unknown country makes Pais.valueOf throw. A missing or empty description
        // becomes null through optString and ifEmpty.
        val a = JSONArray(context.assets.open("antenas.json").reader().readText())
        AntenasCargadas(List(a.length()) { i ->
            a.getJSONObject(i).run {
                val c = getJSONArray("canales")
                Antena(
                    Antena.Spec(getString("id")), optString("descripcion").ifEmpty { null },
                    getDouble("lat"), getDouble("lon"), getDouble("potencia"), Pais.valueOf(getString("pais")),
                    List(c.length()) { j -> c.getJSONObject(j).run { Canal(getInt("rf"), getString("virtual"), getString("nombre")) } }
                )
            }
        })
    }

    /** Antennas whose description or channel names contain [texto], ignoring case. */
    fun buscar(texto: String) = cargadas.antenas.filter { a ->
        a.descripción?.contains(texto, true) == true || a.canales.any { it.nombre.contains(texto, true) }
    }

    /**
     * Writes the row that marks this antenna hidden.
     */
    fun ocultar(spec: Antena.Spec) = database.antenaConfigDao().guardar(AntenaConfig(spec.id, "O"))

    /**
     * Deletes the antenna's row, so it is no longer filtered out as hidden; the "O" passed here is
     * not used by borrar.
     */
    fun mostrar(spec: Antena.Spec) = database.antenaConfigDao().borrar(AntenaConfig(spec.id, "O"))
}
