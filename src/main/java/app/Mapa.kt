package app

import ar.com.tellavia.antenas.Antena
import ar.com.tellavia.antenas.Coordenadas
import ar.com.tellavia.antenas.MapaViewModel
import billing.Facturacion
import defaults.Defaults
import kotlin.coroutines.Continuation
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/** With [resultados], maps a filter to the matching antennas; with [contornos], the line preference to the contours. */
class MapaFlujos(private val resultados: MapaViewModel?, private val contornos: MapaViewModel?) : suspend (Any?) -> Any? {
    override suspend fun invoke(v: Any?): Any? {
        // Null or blank text gives null rather than every antenna.
        if (resultados != null) return (v as String?)?.takeIf { it.isNotBlank() }?.let { resultados.antenasRepository.buscar(it) }
        val vm = contornos!!
        // With the preference anything but true, no contour is computed.
        if (v != true) return Defaults.EMPTY
        val cache = vm.cacheDeContornos.get() as CacheDeContornos
        // Expects filtrosFlow bound to a list of Antena, as MapaFragment does on its first view.
        return (vm.filtrosFlow.value as List<*>).map { cache.contorno(it as Antena) }
    }
}

class MapaInicio(private val vm: MapaViewModel, c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(s: CoroutineScope) = (vm.pagos.get() as Pagos).iniciar()
}

/** Follows the purchase that the billing service reports, in [scope]. */
class Pagos {
    @JvmField var scope: CoroutineScope = MainScope()
    val pagado = MutableStateFlow(false)
    private var conexion: Job? = null

    fun iniciar() {
        // pagado mirrors each value the purchase flow emits, until cerrar cancels the connection
        // kept here.
        conexion = Facturacion.compra().onEach { pagado.value = it }.launchIn(scope)
    }

    fun cerrar() {
        conexion?.cancel()
    }
}

/** Each antenna's contour: a circle whose radius grows with the square root of its power, computed once. */
class CacheDeContornos {
    /**
     * Entries are never evicted, and an antenna's contour is computed only once.
     */
    private val cache = HashMap<Antena.Spec, List<Coordenadas>>()

    fun contorno(a: Antena) = cache.getOrPut(a.spec) {
        // Radius in degrees of latitude, at 111 km per degree: 5·√potencia km. For example, 100 kW
        // gives 50 km, about 0.45°.
        val grados = 5 * sqrt(a.potencia) / 111.0
        // 25 points where i = 24 gives t = 2π, so the last point equals the first and closes the
        // ring.
        List(25) { i ->
            val t = 2 * PI * i / 24
            // The longitude offset is divided by cos(lat) so the circle stays round on the ground.
            Coordenadas(a.lat + grados * cos(t), a.lon + grados * sin(t) / cos(Math.toRadians(a.lat)))
        }
    }
}
