/*
 * Reads the required PreguntaFeedback under the key "question"; a missing or null value throws
 * IllegalArgumentException, and a value of another type fails the cast.
 */
package navargs

import android.os.Bundle
import ar.com.tellavia.antenas.PreguntaFeedback

class FeedbackFragmentArgs(val question: PreguntaFeedback) {
    companion object {
        fun fromBundle(b: Bundle) = FeedbackFragmentArgs(
            b.getSerializable("question") as PreguntaFeedback? ?: throw IllegalArgumentException("Required argument \"question\" is missing")
        )
    }
}
