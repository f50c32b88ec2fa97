/*
 * RecyclerView adapters, decorations and callbacks for the antenna list and the hidden-antenna
 * list. AntenasAdapter pulls its rows from a StateFlow while its owner is started, while
 * OcultasAdapter is fed from outside through OcultasCollector. The collectors are suspend
 * functions that show or hide views according to the fragment's ViewModel state. Taps and the
 * footer row open fragments through AntenaActivity.abrir, and a swipe hides an antenna in the
 * repository.
 */
package listing

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import ar.com.tellavia.antenas.Antena
import ar.com.tellavia.antenas.AntenaActivity
import ar.com.tellavia.antenas.Estado
import ar.com.tellavia.antenas.R
import ar.com.tellavia.antenas.componente
import ar.com.tellavia.antenas.coordenadas
import ar.com.tellavia.antenas.detalle.UnaAntenaFragment
import ar.com.tellavia.antenas.lista.ListaDeAntenasFragment
import ar.com.tellavia.antenas.lista.OcultasFragment
import bindings.ListBinding
import bindings.ListaDeAntenasBinding
import comun.formatearDistancia
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * A bare holder; row views are looked up at bind time.
 */
class Fila(v: View) : RecyclerView.ViewHolder(v)

/**
 * The fragment's activity must be an AntenaActivity, or the cast throws ClassCastException; a
 * detached fragment makes requireActivity throw IllegalStateException.
 */
private fun abrir(f: Fragment, nuevo: Fragment) = (f.requireActivity() as AntenaActivity).abrir(nuevo)

/** The antennas of [source], with their power and their distance from [state]'s location. */
class AntenasAdapter(
    private val ctx: Context, source: StateFlow<List<Antena>>, private val state: StateFlow<Estado>,
    private val listener: (Antena) -> Unit, private val layout: Int, owner: LifecycleOwner
) : RecyclerView.Adapter<AntenasAdapter.Holder>() {
    /**
     * The last list received from source. It is empty until the first emission, so the list starts
     * with no rows.
     */
    private var antenas = emptyList<Antena>()

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        // Set on each bind so that a swipe can tell which antenna the row shows.
        lateinit var antena: Antena
    }

    init {
        // Stable ids let RecyclerView keep row views across notifyDataSetChanged; getItemId
        // derives them from the spec id.
        setHasStableIds(true)
        owner.lifecycleScope.launch {
            // Collection stops when the owner drops below STARTED and restarts on the next start,
            // when the StateFlow replays its current list at once.
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                source.collect {
                    antenas = it
                    // Every emission rebinds the whole list; there is no per-item diff.
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getItemCount() = antenas.size

    /**
     * The id follows the antenna's spec id, so a row keeps its view when the list is reordered.
     */
    override fun getItemId(i: Int) = antenas[i].spec.id.hashCode().toLong()

    override fun onCreateViewHolder(p: ViewGroup, tipo: Int) = Holder(LayoutInflater.from(ctx).inflate(layout, p, false))

    override fun onBindViewHolder(h: Holder, i: Int) {
        val a = antenas[i]
        h.antena = a
        // Falls back to the spec id when the antenna has no description.
        h.itemView.findViewById<TextView>(R.id.nombre).text = a.descripción ?: a.spec.id
        h.itemView.findViewById<TextView>(R.id.potencia).text = a.potenciaFormateada
        h.itemView.findViewById<TextView>(R.id.distancia).text =
            (state.value as? Estado.Listo)?.let { formatearDistancia(ctx, a.distanceTo(it.ubicacion.coordenadas)) }
        // The listener gets the antenna captured at bind time, which is the one this row shows.
        h.itemView.setOnClickListener { listener(a) }
    }
}

/** Shows the progress while loading, the problem's text on a problem, and the list otherwise. */
class AntenasCollector(
    private val f: ListaDeAntenasFragment, private val b: ListaDeAntenasBinding,
    callbackAdapter: CallbackAdapter, antenasAdapter: AntenasAdapter, c: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs until its coroutine is cancelled, because StateFlow collection never completes. Each
     * state shows exactly one of the three views, and none for any other kind of Estado.
     */
    override suspend fun invoke(s: CoroutineScope) = f.getViewModel().state.collect { e ->
        b.progressBar.isVisible = e is Estado.Cargando
        b.problema.isVisible = e is Estado.Problema
        b.antenas.isVisible = e is Estado.Listo
        // The text is set only for Problema, so the hidden view keeps its previous text in other
        // states.
        if (e is Estado.Problema) b.problema.setText(e.texto)
    }
}

/** On each start: refreshes the location when the fragment asks for it, then starts the enter transition once loaded. */
class StateCollector(private val f: ListaDeAntenasFragment, c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    /**
     * Repeats on each start of the view's lifecycle, so the refresh check and the wait run again
     * after every return to the foreground.
     */
    override suspend fun invoke(s: CoroutineScope) = f.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        val vm = f.getViewModel()
        // needsRefresh is cleared after one refresh, so later starts skip it until the fragment
        // sets it again.
        if (f.needsRefresh) {
            vm.localizador.actualizar()
            f.needsRefresh = false
        }
        // Suspends until the first state that is not Cargando; if loading has already ended, it
        // returns at once.
        vm.state.first { it !is Estado.Cargando }
        // Runs only after loading ends, so the postponed transition reveals a filled list.
        f.startPostponedEnterTransition()
    }
}

/** One footer row that runs [callbacks]. */
class CallbackAdapter(private val callbacks: () -> Unit) : RecyclerView.Adapter<Fila>() {
    init {
        setHasStableIds(true)
    }

    /**
     * Always exactly one row, the footer, whatever the antenna list holds.
     */
    override fun getItemCount() = 1

    override fun getItemId(i: Int) = 0L

    /**
     * The platform one-line layout's root is a TextView, which onBindViewHolder relies on when it
     * casts.
     */
    override fun onCreateViewHolder(p: ViewGroup, tipo: Int) = Fila(LayoutInflater.from(p.context).inflate(android.R.layout.simple_list_item_1, p, false))

    override fun onBindViewHolder(h: Fila, i: Int) {
        (h.itemView as TextView).setText(R.string.antenas_ocultas)
        // The row runs callbacks with no argument; the caller decides what it opens, for example
        // through ListCallbacks.
        h.itemView.setOnClickListener { callbacks() }
    }
}

/** Opens the hidden antennas. */
class ListCallbacks(private val f: Fragment, id: Int) : () -> Unit {
    /**
     * Opens a new OcultasFragment on each call.
     */
    override fun invoke() = abrir(f, OcultasFragment())
}

/** Opens the antenna's detail. */
class FragmentListener(private val f: Fragment) : (Antena) -> Unit {
    /**
     * Passes the spec in the arguments under the key "antena", so the detail fragment must read
     * that key. bundleOf accepts the spec only if it is a type a Bundle can hold, and otherwise
     * throws.
     */
    override fun invoke(a: Antena) = abrir(f, UnaAntenaFragment().apply { arguments = bundleOf("antena" to a.spec) })
}

/** A swipe hides the antenna; the footer can't be swiped. */
class ItemTouchCallback(private val f: Fragment) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
    /**
     * Dragging to reorder is refused; only swipes act.
     */
    override fun onMove(rv: RecyclerView, h: RecyclerView.ViewHolder, t: RecyclerView.ViewHolder) = false

    /**
     * Only antenna rows keep the left and right swipe directions. The footer, and any other
     * holder, returns 0 and cannot be swiped.
     */
    override fun getSwipeDirs(rv: RecyclerView, h: RecyclerView.ViewHolder) = if (h is AntenasAdapter.Holder) super.getSwipeDirs(rv, h) else 0

    /**
     * Either direction hides the antenna. Nothing here removes the row from the adapter;
     * AntenasAdapter changes only when its source emits a new list.
     */
    override fun onSwiped(h: RecyclerView.ViewHolder, direction: Int) =
        f.requireContext().componente.antenasRepository.ocultar((h as AntenasAdapter.Holder).antena.spec)
}

/** Spacing around the cards of a staggered grid: 8 dp in the antenna list (0), 4 dp in the hidden ones (1). */
class GridSpacingDecoration(f: Fragment, id: Int) : RecyclerView.ItemDecoration() {
    /**
     * An id of 0 gives 8 dp and any other id gives 4 dp. For example, at density 2.0 that is 16 or
     * 8 pixels, truncated to a whole number.
     */
    private val px = (f.resources.displayMetrics.density * if (id == 0) 8 else 4).toInt()

    /**
     * The same offset applies on all four sides, so neighbouring cards sit twice px apart.
     */
    override fun getItemOffsets(r: Rect, v: View, rv: RecyclerView, s: RecyclerView.State) = r.set(px, px, px, px)
}

/** The hidden antennas; a tap hands one to [listener]. */
class OcultasAdapter(private val f: Fragment, private val listener: (Antena) -> Unit) : RecyclerView.Adapter<Fila>() {
    /**
     * Replaced as a whole by OcultasCollector, which then notifies the adapter.
     */
    var antenas = emptyList<Antena>()

    override fun getItemCount() = antenas.size

    override fun onCreateViewHolder(p: ViewGroup, tipo: Int) = Fila(f.layoutInflater.inflate(android.R.layout.simple_list_item_1, p, false))

    override fun onBindViewHolder(h: Fila, i: Int) {
        val a = antenas[i]
        (h.itemView as TextView).text = a.descripción ?: a.spec.id
        h.itemView.setOnClickListener { listener(a) }
    }
}

/** Shows the hidden antennas, or the empty text when there are none. */
class OcultasCollector(private val adapter: OcultasAdapter, private val b: ListBinding, c: Continuation<*>?) : suspend (List<Antena>) -> Unit {
    /**
     * Called with each new list; the list swap, the full redraw and the empty-text toggle happen
     * in one call, so they stay consistent with each other.
     */
    override suspend fun invoke(antenas: List<Antena>) {
        adapter.antenas = antenas
        adapter.notifyDataSetChanged()
        b.empty.isVisible = antenas.isEmpty()
    }
}
