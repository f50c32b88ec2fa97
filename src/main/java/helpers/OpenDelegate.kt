/*
 * Holds the schema version and creates the AntenaConfig table. IF NOT EXISTS lets createAllTables
 * run harmlessly on a database that already has the table.
 */
package helpers

import android.database.sqlite.SQLiteDatabase
import datos.BaseDeDatos

class OpenDelegate(db: BaseDeDatos, @JvmField val version: Int, id: Int) {
    fun createAllTables(db: SQLiteDatabase) =
        db.execSQL("CREATE TABLE IF NOT EXISTS AntenaConfig (id TEXT PRIMARY KEY NOT NULL, ocultarODestacar TEXT NOT NULL)")
}
