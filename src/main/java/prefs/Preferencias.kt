/*
 * Exposes a preference flow as a Stream by delegation. Each call builds a new flow, which reads
 * nothing until it is collected.
 */
package prefs

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import preferencias.flujoPreferencia
import streams.Stream

object Preferencias {
    @JvmStatic fun <T> observar(ctx: Context, clave: Preferences.Key<T>, porDefecto: T): Stream<T> =
        object : Stream<T>, Flow<T> by flujoPreferencia(ctx, clave, porDefecto) {}
}
