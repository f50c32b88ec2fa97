/*
 * Shows the detail of one antenna: its description, power, distance from the current location, a
 * channel list and an arrow that points toward it. onCreateView finds the antenna from the
 * "antena" argument through antenasCargadas, which must be assigned before the view is created. It
 * then sets up the screen transitions and subscribes to preference, place and location flows, all
 * tied to the view lifecycle. The fragment registers itself as a compass listener, and the compass
 * callbacks turn the arrow and the map only while flechaActiva is true. onDestroyView unregisters
 * the listener, clears the keep-screen-on flag and releases the binding.
 */
package ar.com.tellavia.antenas.detalle

import android.app.Application
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewGroupCompat
import androidx.core.view.children
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.ChangeTransform
import androidx.transition.Fade
import androidx.transition.TransitionSet
import androidx.viewbinding.ViewBindings

import ar.com.tellavia.antenas.Antena
import ar.com.tellavia.antenas.AntenaActivity
import ar.com.tellavia.antenas.AntenasCargadas
import ar.com.tellavia.antenas.AntenasViewModel
import ar.com.tellavia.antenas.Coordenadas
import ar.com.tellavia.antenas.FlechaView
import ar.com.tellavia.antenas.Lugar
import ar.com.tellavia.antenas.R
import ar.com.tellavia.antenas.databinding.FragmentUnaAntenaBinding

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

import comun.BrujulaListener
import comun.FragmentoBase
import comun.Pais
import comun.TransicionFlecha
import comun.flujoCanales
import comun.formatearDistancia

import detalle.CanalesAdapter

import java.util.EnumSet

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import lista.SeparadorCanales

import preferencias.dataStore
import preferencias.flujoPreferencia
import preferencias.leerPreferencia

import util.lanzarCuandoReanudado

class UnaAntenaFragment : FragmentoBase(4), BrujulaListener {

    companion object {
        /**
         * A stored true means the map help has already been shown, so it is not offered again.
         */
        private val claveAyudaMapa = booleanPreferencesKey("ayuda_una_antena_a_mapa")
        private val claveMostrarAlineacion = booleanPreferencesKey("mostrarAlineación")
        private val claveForzarDireccionesAbsolutas = booleanPreferencesKey("forzar_direcciones_absolutas")
    }

    private val antenasViewModel: AntenasViewModel by activityViewModels()

    /**
     * Non-null only between onCreateView and onDestroyView; the compass callbacks use safe calls
     * because they can arrive outside that window.
     */
    private var binding: FragmentUnaAntenaBinding? = null
    private lateinit var antena: Antena
    /**
     * Kept up to date by the combined flow in onCreateView: true only when directions are not
     * forced to absolute and no Lugar is active.
     */
    private var flechaActiva = false
    private var map: GoogleMap? = null
    /**
     * Guards against showing the help twice within the same fragment instance; the stored
     * preference covers later sessions.
     */
    private var ayudaMostrada = false
    private var primeraVez = false
    /**
     * Must be set before onCreateView, which reads it to resolve the antenna; otherwise reading it
     * throws.
     */
    lateinit var antenasCargadas: AntenasCargadas
    private var job: Job? = null

    private val unaAntenaViewModel: UnaAntenaViewModel by viewModels()

    private suspend fun mostrarAyudaMapa() {
        if (ayudaMostrada)
            return

        val mostrar = leerPreferencia(requireContext(), claveAyudaMapa)
        if (mostrar == true)
            return

        val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbar)
        // Returns before setting ayudaMostrada when the map action is not in the toolbar, so a
        // later call can still try again.
        toolbar.findViewById<View>(R.id.action_mapa) ?: return

        ayudaMostrada = true

        val builder = i3.f_2(requireActivity())
        val secs = builder.b
        secs.addAll(listOf(
            i3.m_2(toolbar, getString(R.string.ayuda_una_antena_mapa_titulo), getString(R.string.ayuda_una_antena_mapa_texto))
                .apply { g = R.color.fondo_ayuda }
        ))

        builder.d = true

        // Foco en el card del canal
        val b = binding!!
        val rvCanales = b.rvCanales
        if (rvCanales.childCount > 0) {
            val child = rvCanales.children.first()
            val vistaLoc = IntArray(2)
            child.getLocationOnScreen(vistaLoc)
            // Covers the left half of the first channel card, so a card at (40, 300) that is 600
            // wide and 200 tall gives Rect(40, 300, 340, 500).
            val rect = Rect(
                vistaLoc[0],
                vistaLoc[1],
                vistaLoc[0] + child.width / 2,
                vistaLoc[1] + child.height
            )
            secs.add(
                i3.d_2(
                    getString(R.string.ayuda_una_antena_mapa_estacion_titulo),
                    getString(R.string.ayuda_una_antena_mapa_estacion_texto)
                ).apply {
                    e = rect
                    g = R.color.fondo_ayuda
                    d = 66
                    r = true
                }
            )
        }

        if (secs.isNotEmpty() && !builder.c) {
            builder.c = true
            builder.a()
        }
        // Written on every path that reaches this point, so the help is not offered in later
        // sessions.
        requireContext().dataStore.edit { it[claveAyudaMapa] = true }
    }

    /**
     * Returns without changes when the antenna is not resolved yet or no location is known; when a
     * Lugar is active, the text also names it through distancia_de.
     */
    fun actualizarDistancia() {
        if (!this::antena.isInitialized)
            return
        val loc = antenasViewModel.localizador.ubicacion.value ?: return
        var distStr = formatearDistancia(
            requireContext(),
            antena.distanceTo(Coordenadas(loc.latitude, loc.longitude))
        )
        val lugarActivo = Lugar.actual.value
        if (lugarActivo != null) {
            distStr = getString(R.string.distancia_de, distStr, lugarActivo.nombre)
        }
        binding?.antenaDist?.text = distStr
    }

    /**
     * The arrow angle is the bearing from AntenaActivity.coordenadas to the antenna minus heading
     * d; for example, a bearing of 90 with a heading of 30 gives 60.
     */
    override fun nuevoRumbo(d: Double) {
        if (!flechaActiva)
            return

        val lugar = AntenaActivity.coordenadas ?: return
        val rud = antena.rumboDesde(lugar) - d
        binding?.flecha?.setÁngulo(rud)
        val loc = antenasViewModel.localizador.ubicacion.value
        if (loc != null) {
            val it = LatLng(loc.latitude, loc.longitude)
            // Centres the map on the current location at zoom 16, with no tilt, and rotates it to
            // the compass heading.
            map?.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(it, 16f, 0f, d.toFloat())))
        }
    }

    /**
     * Ignored while the arrow is inactive, matching nuevoRumbo.
     */
    override fun brujulaActivada() {
        if (!flechaActiva)
            return
        binding?.flecha?.setActiva(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val vm = unaAntenaViewModel
        // The ViewModel outlives configuration changes, so the mostrarMapaDebajo flow is created
        // only once per ViewModel.
        if (!vm.inicializado) {
            vm.inicializado = true
            vm.mostrarMapaDebajo = flujoPreferencia(
                vm.getApplication<Application>(),
                booleanPreferencesKey("mostrarMapaDebajo"),
                true
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_una_antena, container, false)
        // Se guarda el id de la vista que falta para informarlo en el error.
        var id = R.id.antena_desc
        val b = run {
            val antenaDesc = ViewBindings.findChildViewById<TextView>(view, R.id.antena_desc) ?: return@run null
            id = R.id.antena_dist
            val antenaDist = ViewBindings.findChildViewById<TextView>(view, R.id.antena_dist) ?: return@run null
            id = R.id.antena_potencia
            val antenaPotencia = ViewBindings.findChildViewById<TextView>(view, R.id.antena_potencia) ?: return@run null
            id = R.id.container_flecha
            val containerFlecha = ViewBindings.findChildViewById<FrameLayout>(view, R.id.container_flecha) ?: return@run null
            // Unlike the other views, distpot has no null check, so the layout may omit it.
            val distpot = ViewBindings.findChildViewById<LinearLayout>(view, R.id.distpot)
            id = R.id.flecha
            val flecha = ViewBindings.findChildViewById<FlechaView>(view, R.id.flecha) ?: return@run null
            id = R.id.map_container
            val mapContainer = ViewBindings.findChildViewById<FragmentContainerView>(view, R.id.map_container) ?: return@run null
            // The root ConstraintLayout is passed twice, as the binding root and as the view it
            // also holds by id.
            val root = view as ConstraintLayout
            id = R.id.rv_canales
            val rvCanales = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_canales) ?: return@run null
            FragmentUnaAntenaBinding(root, antenaDesc, antenaDist, antenaPotencia, containerFlecha, distpot, flecha, mapContainer, root, rvCanales)
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        binding = b

        // Defaults to true; the flag is cleared in onDestroyView whatever the preference says.
        flujoPreferencia(
            requireContext(),
            booleanPreferencesKey("mantener_pantalla_encendida"),
            true
        ).onEach { mantener ->
            if (mantener)
                requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            else
                requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Uses the typed getParcelable from TIRAMISU on; on older versions a value of the wrong
        // type becomes null, and either way spec!! throws when the argument is missing.
        val spec = requireArguments().run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                getParcelable("antena", Antena.Spec::class.java)
            else
                @Suppress("DEPRECATION") (getParcelable<Parcelable>(
                    "antena"
                ) as? Antena.Spec)
        }
        antena = antenasCargadas.buscar(spec!!)

        postponeEnterTransition()
        // The shared element targets "flecha-" plus the antenna's string form, which must match
        // the transition name given to containerFlecha below.
        sharedElementEnterTransition = TransitionSet().apply {
            addTransition(
                TransicionFlecha().apply {
                    addTarget("flecha-${antena}")
                }
            )
            setDuration(400)
        }
        enterTransition = Fade().apply {
            setStartDelay(300)
            setDuration(300)
        }
        sharedElementReturnTransition = TransitionSet().apply {
            addTransition(ChangeBounds())
            addTransition(ChangeTransform())
            setDuration(300)
        }
        returnTransition = Fade().apply {
            setDuration(200)
        }

        ViewCompat.setTransitionName(b.containerFlecha, "flecha-${antena}")
        ViewGroupCompat.setTransitionGroup(b.containerFlecha, true)
        // Hides the description view when the antenna has none.
        antena.descripción?.let { b.antenaDesc.text = it } ?: run { b.antenaDesc.visibility = View.GONE }
        b.antenaPotencia.text = antena.potenciaFormateada
        actualizarDistancia()

        flujoPreferencia(requireContext(), claveMostrarAlineacion, false)
            .onEach { b.flecha.setMostrarAlineación(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        antenasViewModel.brujula?.let {
            // A compass that exists but is inactive leaves the arrow drawn as inactive.
            if (it.inactiva) {
                b.flecha.setActiva(false)
            }
        }
        // Any active Lugar forces absolute directions; for example, forzar false with a place set
        // gives absolutas true, so flechaActiva becomes false.
        combine(
            flujoPreferencia(requireContext(), claveForzarDireccionesAbsolutas, false),
            Lugar.actual
        ) { forzar, lugar -> forzar || lugar != null }
            .onEach { absolutas -> flechaActiva = !absolutas }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        if (antena.canales.isNotEmpty()) {
            val rv = b.rvCanales
            rv.visibility = View.VISIBLE
            val adapter = CanalesAdapter(this) { antena }
            // Every emission of flujoCanales refreshes the whole adapter; collection runs only
            // while the view is at least STARTED.
            val canales = flujoCanales.onEach { adapter.notifyDataSetChanged() }
            val lifecycle = viewLifecycleOwner.lifecycle
            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    canales.collect()
                }
            }
            rv.adapter = adapter
            // Channel separators are added only for antennas in AU, UK or US.
            if (antena.país in EnumSet.of(Pais.AU, Pais.UK, Pais.US)) {
                rv.addItemDecoration(SeparadorCanales(requireContext()))
            }
        }

        // True only on a fresh creation, not when restoring saved state.
        primeraVez = savedInstanceState == null

        // Cardinal points are shown on a fresh view only when there is no compass and the arrow is
        // not active.
        if (primeraVez && antenasViewModel.brujula == null && !flechaActiva) {
            b.flecha.setMostrarPuntosCardinales(true)
        }

        lanzarCuandoReanudado(this) { mostrarAyudaMapa() }

        // Paired with the removal in onDestroyView, so this fragment does not get compass
        // callbacks after its view is gone.
        antenasViewModel.brujula?.agregarListener(this)

        viewLifecycleOwner.lifecycleScope.launch {
            antenasViewModel.localizador.ubicacion.collect { actualizarDistancia() }
        }

        return b.root
    }

    /**
     * Binding is nulled last, after the listener and the window flag are released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        antenasViewModel.brujula?.listeners?.remove(this)
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        binding = null
    }
}
