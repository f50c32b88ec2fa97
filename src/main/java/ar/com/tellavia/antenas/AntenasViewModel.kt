/*
 * Holds the location and antenna state for the activity's screens as flows in the view model's
 * scope. Localizador merges GPS fixes with a place picked on the map. AntenasViewModel combines
 * that location with the hide settings queried from the database to produce the sorted antenna
 * list, a loading, problem or ready state, and the bearing to each listed antenna. The shared
 * flows start eagerly, but no GPS fix arrives until Localizador.actualizar has run.
 */
package ar.com.tellavia.antenas

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.AntenaConfigDaoImpl
import app.Sensores
import core.AntenaConfigQuery
import flows.StateDataFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import persistence.QueryFlow
import persistence.SqlQuery

val Location.coordenadas get() = Coordenadas(latitude, longitude)

/**
 * Cargando until a location exists, Problema with a string resource id, Listo with the location.
 */
sealed class Estado {
    object Cargando : Estado()
    class Problema(val texto: Int) : Estado()
    class Listo(val ubicacion: Location) : Estado()
}

/**
 * Receives GPS fixes once actualizar has registered it; the scope hosts only the sharing of
 * ubicacion.
 */
class Localizador(private val ctx: Context, scope: CoroutineScope) : LocationListener {
    /**
     * Last GPS fix; null until the first fix or a last known location arrives.
     */
    private val gps = MutableStateFlow<Location?>(null)
    /** False once the location permission is found refused. */
    val permiso = MutableStateFlow(true)
    /** The device's location, or the chosen place's point while [Lugar.actual] is set. */
    val ubicacion: StateFlow<Location?> = combine(gps, Lugar.actual) { g, l ->
        l?.let { Location("lugar").apply { latitude = it.coordenadas.latitude; longitude = it.coordenadas.longitude } } ?: g
    }.stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * Re-checks the permission on every call. When it is granted, this subscribes to GPS for every
     * change (0 ms, 0 m) on the main looper and seeds gps with the last known fix, so ubicacion
     * need not wait for a new one.
     */
    fun actualizar() {
        permiso.value = ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!permiso.value) return
        val lm = ctx.getSystemService(LocationManager::class.java)
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this, Looper.getMainLooper())
        // A null last known location leaves gps unchanged.
        lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { gps.value = it }
    }

    override fun onLocationChanged(l: Location) {
        gps.value = l
    }
}

class AntenasViewModel(app: Application) : AndroidViewModel(app) {
    private val componente = app.componente
    val localizador = Localizador(app, viewModelScope)
    /** Null without a compass sensor. */
    val brujula = if (Sensores.hayBrujula(app)) componente.brujulaProvider.get() else null

    private val configs = componente.antenasRepository.database.let {
        val dao = it.antenaConfigDao() as AntenaConfigDaoImpl
        // The cast assumes the database hands out an AntenaConfigDaoImpl and throws otherwise.
        QueryFlow(false, it, arrayOf("AntenaConfig"), AntenaConfigQuery(dao, SqlQuery.acquire(0, "select * from AntenaConfig"), 1), null)
    }

    /** The antennas nearest first, hidden ones left out. */
    @JvmField val source: StateFlow<List<Antena>> = combine(localizador.ubicacion, configs) { u, c ->
        val ocultas = c.filter { it.ocultarODestacar == "O" }.map { it.id }
        val antenas = componente.antenasRepository.cargadas.antenas.filter { it.spec.id !in ocultas }
        // Without a location, the catalogue order is kept.
        if (u == null) antenas else antenas.sortedBy { it.distanceTo(u.coordenadas) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Permission is checked first, so a refusal shows the problem even when a picked place
     * supplies a location.
     */
    @JvmField val state = StateDataFlow(combine(localizador.permiso, localizador.ubicacion) { p, u ->
        when {
            !p -> Estado.Problema(R.string.sin_permiso)
            u == null -> Estado.Cargando
            else -> Estado.Listo(u)
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, Estado.Cargando))

    /**
     * Bearings follow source's order and stay empty until a location exists. This flow is not
     * shared: each collector runs its own combine.
     */
    @JvmField val ajustes = Ajustes(combine(source, localizador.ubicacion) { l, u ->
        if (u == null) emptyList() else l.map { it.rumboDesde(u.coordenadas) }
    })

    class Ajustes(@JvmField val rumbos: Flow<List<Double>>)
}
