/*
 * HelperConfig gathers the context, the file name and the callback. OpenHelper takes its schema
 * version from that callback and forwards onCreate, onOpen and onUpgrade to it, so the callback
 * must be set before the helper is built.
 */
package sqlhelper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import datos.OpenCallback

class HelperConfig(@JvmField val context: Context) {
    /**
     * As SQLiteOpenHelper defines, a null name gives an in-memory database.
     */
    @JvmField var name: String? = null
    @JvmField var callback: OpenCallback? = null

    /**
     * Returns this same object; the helper reads its fields only when it is constructed.
     */
    fun build() = this
}

/** A SQLiteOpenHelper that hands its events to the config's callback. */
class OpenHelper(config: HelperConfig) : SQLiteOpenHelper(config.context, config.name, null, config.callback!!.version) {
    private val callback = config.callback!!

    override fun onCreate(db: SQLiteDatabase) = callback.onCreate(db)
    override fun onOpen(db: SQLiteDatabase) = callback.onOpen(db)
    override fun onUpgrade(db: SQLiteDatabase, from: Int, to: Int) = callback.onUpgrade(db, from, to)

    fun interface Factory {
        fun create(config: HelperConfig): OpenHelper
    }
}
