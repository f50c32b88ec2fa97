/*
 * Two feedback questions, each holding a string resource id for its text. The entries list is
 * built once, when the enum class is initialized.
 */
package ar.com.tellavia.antenas;

import androidx.annotation.Keep;

import common.Utils;

import enums.Entries;

@Keep
public enum PreguntaFeedback {
	FILTROS(R.string.feedback_pregunta_filtros),
	GENERAL(R.string.feedback_pregunta_general);

	private static final Entries $ENTRIES = Utils.entriesOf(values());
	private final int texto;

	PreguntaFeedback(int texto) {
		this.texto = texto;
	}

	public static Entries getEntries() {
		return $ENTRIES;
	}

	public final int getTexto() {
		return texto;
	}
}
