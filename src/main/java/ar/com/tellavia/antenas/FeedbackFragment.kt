/*
 * Collects free-text feedback about a question taken from the fragment's navigation arguments, and
 * passes it to the injected repository when the positive button is pressed. onCreate stores the
 * question, onCreateDialog builds the alert dialog and wires the text watcher, and onStart sets
 * the button's starting state.
 */
package ar.com.tellavia.antenas

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.widget.addTextChangedListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import core.FeedbackRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import navargs.FeedbackFragmentArgs

@AndroidEntryPoint
class FeedbackFragment : AppCompatDialogFragment() {
    companion object {
        const val NOT_SET = 0
    }

    @Inject
    lateinit var repository: FeedbackRepository
    /**
     * Assigned in onCreate, before the dialog's send callback can read it.
     */
    lateinit var question: PreguntaFeedback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = FeedbackFragmentArgs.fromBundle(requireArguments())
        question = args.question
    }

    override fun onStart() {
        super.onStart()
        val v = dialog!!.findViewById<EditText>(R.id.feedback_text)
        val ok = (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
        // Runs after super.onStart has shown the dialog, so the button exists; it starts disabled
        // for empty or whitespace-only text.
        ok.isEnabled = !v.text.isNullOrBlank()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.feedback)
                .setView(R.layout.fragment_feedback)
                .setPositiveButton(R.string.enviar, fun(_: DialogInterface, _: Int) {
                    // Reads the text at click time instead of tracking it.
                    val text = dialog!!.findViewById<EditText>(R.id.feedback_text).text.toString()
                    repository.sendFeedback(question, text)
                })
                .setIcon(R.drawable.ic_feedback_black_24dp)
                .create()

        // Keep the send button enabled only while there is some text
        dialog.setOnShowListener {
            val ok = (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)

            // Only later edits update the button; the initial state comes from onStart.
            dialog.findViewById<EditText>(R.id.feedback_text).addTextChangedListener {
                ok.isEnabled = !it.isNullOrBlank()
            }
        }
        return dialog
    }
}
