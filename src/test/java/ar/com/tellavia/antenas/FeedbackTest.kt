/*
 * Checks the feedback dialog against a local ServidorFeedback on port 8089, which records each
 * POST as "question: text". The menu item opens the dialog, and the test checks that the positive
 * button follows whether the text is blank before it sends. The finally block stops the server, so
 * the port is freed even when an assertion fails.
 */
package ar.com.tellavia.antenas

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import feedback.ServidorFeedback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    @Test
    fun enviaLaPreguntaYElTextoSoloConTexto() {
        val servidor = ServidorFeedback(8089)
        try {
            val a = iniciar()
            shadowOf(a).clickMenuItem(R.id.action_feedback)
            esperar()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            val ok = d.getButton(DialogInterface.BUTTON_POSITIVE)
            val texto = d.findViewById<EditText>(R.id.feedback_text)!!
            // Whitespace counts as empty: two spaces leave the OK button disabled.
            texto.setText("  ")
            assertFalse(ok.isEnabled)
            texto.setText("Muy útil")
            assertTrue(ok.isEnabled)
            ok.performClick()
            esperar()
            // The POST is handled on the server's own thread, so this polls up to 100 times at 50
            // ms each (about 5 s) and stops sleeping once something is recorded.
            repeat(100) { if (servidor.recibidos.isEmpty()) Thread.sleep(50) }
            // "GENERAL" is the question field the app sends alongside the typed text.
            assertEquals(listOf("GENERAL: Muy útil"), servidor.recibidos)
        } finally {
            servidor.stop()
        }
    }
}
