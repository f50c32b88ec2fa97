/*
 * Shows the settings screen with boolean preferences read from and written to the app's DataStore
 * rather than SharedPreferences, and attaches the consent form to the change-consent row.
 */
package ar.com.tellavia.antenas

import android.os.Bundle
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.preference.PreferenceDataStore
import androidx.preference.PreferenceFragmentCompat
import consent.FormularioConsentimiento
import functions.Action
import kotlinx.coroutines.runBlocking
import preferencias.dataStore
import preferencias.leerPreferencia

/** The settings, kept in the app's DataStore, and the change-consent row. */
class AjustesFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val ctx = requireContext().applicationContext
        // Set before setPreferencesFromResource so the inflated preferences read their initial
        // values through this store.
        preferenceManager.preferenceDataStore = object : PreferenceDataStore() {
            // Blocks the calling thread until the read completes; a null result falls back to
            // defValue.
            override fun getBoolean(key: String, defValue: Boolean) = runBlocking { leerPreferencia(ctx, booleanPreferencesKey(key)) } ?: defValue

            override fun putBoolean(key: String, value: Boolean) {
                // Blocks until the edit has been written.
                runBlocking { ctx.dataStore.edit { it[booleanPreferencesKey(key)] = value } }
            }
        }
        setPreferencesFromResource(R.xml.ajustes, rootKey)
        // The !! throws if the XML lacks a ChangeConsentPreference with key "consentimiento".
        findPreference<ChangeConsentPreference>("consentimiento")!!.onClickAction = Action { FormularioConsentimiento.mostrar(requireActivity()) }
    }
}
