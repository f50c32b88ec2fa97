package comun

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.transition.ChangeBounds
import ar.com.tellavia.antenas.R
import ar.com.tellavia.antenas.componente
import ar.com.tellavia.antenas.detalle.UnaAntenaFragment
import helpers.UiHelpers
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow

enum class Pais { AR, AU, UK, US }

interface BrujulaListener {
    fun nuevoRumbo(d: Double)
    fun brujulaActivada()
}

/** Moves the arrow's container from the list row to its place in the detail. */
class TransicionFlecha : ChangeBounds()

/** Emits when the channel data changes; the channels ship with the app, so it emits once. */
val flujoCanales = MutableStateFlow(Unit)

/**
 * Below 1000 m, shows whole metres, so 734.6 gives 735. Otherwise shows metros / 1000, formatted
 * with Spanish symbols.
 */
fun formatearDistancia(ctx: Context, metros: Float): String =
    if (metros < 1000) ctx.getString(R.string.distancia_m, metros.roundToInt())
    else String.format(Locale("es"), ctx.getString(R.string.distancia_km), metros / 1000)

/** A fragment whose dependencies are injected by [inyeccion] (4: UnaAntenaFragment) on attach. */
open class FragmentoBase(private val inyeccion: Int) : Fragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only code 4 injects, and the cast means 4 must only ever reach UnaAntenaFragment.
        if (inyeccion == 4) (this as UnaAntenaFragment).antenasCargadas = context.componente.antenasRepository.cargadas
    }

    /** Starts the enter transition that the fragment may have postponed once its view is laid out. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Waits for the first pre-draw so the transition starts from a measured view.
        view.doOnPreDraw { startPostponedEnterTransition() }
    }

    override val defaultViewModelProviderFactory get() = UiHelpers.viewModelFactory(this, super.defaultViewModelProviderFactory)
}
