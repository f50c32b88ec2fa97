package transiciones

import androidx.transition.Fade

/** A transition whose length is set through [duracion]. */
open class Efecto : Fade() {
    @JvmField var duracion = -1L

    /**
     * Set duracion, not setDuration; -1 keeps the animators' own durations.
     */
    override fun getDuration() = duracion
}

class Desvanecido : Efecto()
