package consent

import android.app.Activity
import android.app.AlertDialog

/**
 * Stand-in for the ad-consent service's form, which is not rebuilt here: a plain dialog that keeps
 * the choice in the "consentimiento" shared preferences.
 */
object FormularioConsentimiento {
    fun mostrar(a: Activity): AlertDialog {
        val guardar = { ok: Boolean -> a.getSharedPreferences("consentimiento", 0).edit().putBoolean("personalizados", ok).apply() }
        return AlertDialog.Builder(a).setTitle("Consentimiento").setMessage("¿Anuncios personalizados?")
            .setPositiveButton("Acepto") { _, _ -> guardar(true) }
            .setNegativeButton("No acepto") { _, _ -> guardar(false) }
            .show()
    }
}
