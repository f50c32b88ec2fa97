package datos

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import helpers.OpenDelegate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import sqlhelper.OpenHelper

class DbConfig(@JvmField val context: Context, @JvmField val name: String?, @JvmField val factory: OpenHelper.Factory)

/** A database over android.database.sqlite: [abrir] opens it once and keeps its helper and tracker. */
abstract class BaseDeDatos {
    /**
     * Reading helper or tracker before abrir throws UninitializedPropertyAccessException.
     */
    lateinit var helper: OpenHelper
        private set
    lateinit var tracker: Tracker
        private set

    abstract fun createOpenHelper(config: DbConfig): OpenHelper
    abstract fun createTracker(): Tracker
    abstract fun autoMigrations(map: LinkedHashMap<*, *>): List<*>
    abstract fun autoMigrationSpecs(): Set<*>
    abstract fun requiredConverters(): Map<*, *>

    /**
     * Calling abrir again replaces both helper and tracker.
     */
    fun abrir(config: DbConfig) {
        helper = createOpenHelper(config)
        tracker = createTracker()
    }
}

/** Creates the schema and stores its identity hash; refuses a database whose stored hash is neither. */
class OpenCallback(config: DbConfig, private val delegate: OpenDelegate, private val identityHash: String, private val legacyHash: String) {
    val version get() = delegate.version

    fun onCreate(db: SQLiteDatabase) {
        delegate.createAllTables(db)
        // One identity row, id 1; INSERT OR REPLACE keeps it single if onCreate runs again.
        db.execSQL("CREATE TABLE IF NOT EXISTS identidad (id INTEGER PRIMARY KEY, hash TEXT)")
        db.execSQL("INSERT OR REPLACE INTO identidad (id, hash) VALUES (1, ?)", arrayOf(identityHash))
    }

    fun onOpen(db: SQLiteDatabase) {
        // The cursor is closed by use; a missing row gives null, which fails the check below.
        val hash = db.rawQuery("SELECT hash FROM identidad WHERE id = 1", null).use { if (it.moveToFirst()) it.getString(0) else null }
        check(hash == identityHash || hash == legacyHash) { "Unexpected database identity hash: $hash" }
    }

    /**
     * Any version change fails to open, since no migration is defined.
     */
    fun onUpgrade(db: SQLiteDatabase, from: Int, to: Int): Unit = throw IllegalStateException("No migration from $from to $to")
}

/** A version counter per table; the DAO's writes bump it and queries over the table run again. */
class Tracker(db: BaseDeDatos, tablas: Map<*, *>, vistas: Map<*, *>, vararg nombres: String) {
    /**
     * Every table starts at version 0; only names passed here can be observed or notified.
     */
    private val versiones = nombres.associateWith { MutableStateFlow(0) }

    fun observar(tabla: String): StateFlow<Int> = versiones.getValue(tabla)

    /**
     * Rapid bumps may be conflated, so an observer sees the latest count rather than each step.
     */
    fun notificar(tabla: String) = versiones.getValue(tabla).update { it + 1 }
}
