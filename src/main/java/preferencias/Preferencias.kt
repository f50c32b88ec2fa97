/*
 * Reads preferences from one DataStore file named ajustes, shared within the process through the
 * dataStore delegate.
 */
package preferencias

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import flows.DataFlow
import flows.WrappedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate keeps one DataStore per process for this name; DataStore does not allow a second
 * active instance on the same file.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore("ajustes")

/**
 * Emits the stored value, or porDefecto when the key is unset, on every change to the file, even a
 * change to other keys.
 */
fun <T> flujoPreferencia(ctx: Context, clave: Preferences.Key<T>, porDefecto: T): DataFlow<T> =
    WrappedFlow(ctx.dataStore.data.map { it[clave] ?: porDefecto })

/**
 * Reads a single snapshot and returns null when the key is not set.
 */
suspend fun <T> leerPreferencia(ctx: Context, clave: Preferences.Key<T>) = ctx.dataStore.data.first()[clave]
