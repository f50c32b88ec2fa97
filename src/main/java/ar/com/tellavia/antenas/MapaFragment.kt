/*
 * Wires the map screen. The fragment's MapaViewModel gets the drawing view and, once, the
 * activity's antenna list as its filter source. The search box feeds filtroState, a button clears
 * the picked place, and each change in results, contours or location redraws the map while the
 * view lives.
 */
package ar.com.tellavia.antenas

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import dibujo.Dibujo
import helpers.UiHelpers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import streams.ReadonlyStateStream

/** The map: a search field over the antennas, their contours, and a place chosen with a tap. */
class MapaFragment : Fragment(R.layout.fragment_mapa) {
    private val mapa: MapaViewModel by viewModels { UiHelpers.viewModelFactory(this, defaultViewModelProviderFactory) }
    private val antenas: AntenasViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val dibujo = view.findViewById<Dibujo>(R.id.mapaDibujo)
        mapa.mapaDibujo = dibujo
        mapa.setKeepAlive(false)
        // Bound only while the view model has no filter flow, so a recreated view keeps the first
        // binding.
        if (mapa.filtrosFlow == null) mapa.bindFiltros(ReadonlyStateStream(antenas.source))
        view.findViewById<EditText>(R.id.filtro).addTextChangedListener { mapa.filtroState.value = it?.toString() }
        view.findViewById<View>(R.id.quitar_lugar).setOnClickListener { Lugar.actual.value = null }
        // combine waits until all three flows have emitted before the first draw.
        combine(mapa.resultados, mapa.contornosFlow, antenas.localizador.ubicacion) { r, c, u -> dibujo.mostrar(r as List<*>?, c as List<*>, u) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }
}
