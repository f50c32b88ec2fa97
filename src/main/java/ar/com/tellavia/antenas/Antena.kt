/*
 * Models an antenna from the bundled catalogue with its channels, plus the distance and bearing to
 * it from a point. Antena.Spec is the antenna's identity: it is compared by id, parcelled as just
 * that string, and used as the key for lookups and settings. Lugar.actual holds the place picked
 * on the map and is shared across the app.
 */
package ar.com.tellavia.antenas

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import comun.Pais
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow

class Antena(
    val spec: Spec,
    val descripción: String?,
    val lat: Double,
    val lon: Double,
    val potencia: Double,
    val país: Pais,
    val canales: List<Canal>
) {
    /**
     * Uses Spanish symbols and at most one decimal: 12.34 formats as "12,3 kW" and 5.0 as "5 kW".
     */
    val potenciaFormateada get() = DecimalFormat("0.#", DecimalFormatSymbols(Locale("es"))).format(potencia) + " kW"

    /**
     * Location.distanceBetween fills index 0 with metres and index 1 with the initial bearing, so
     * each call computes both.
     */
    private fun medir(desde: Coordenadas) = FloatArray(2).also { Location.distanceBetween(desde.latitude, desde.longitude, lat, lon, it) }

    /** Metres from [desde] to the antenna. */
    fun distanceTo(desde: Coordenadas) = medir(desde)[0]

    /** True bearing, 0–360, from [desde] to the antenna. */
    fun rumboDesde(desde: Coordenadas) = (medir(desde)[1] + 360.0) % 360

    override fun toString() = spec.id

    data class Spec(val id: String) : Parcelable {
        override fun describeContents() = 0
        override fun writeToParcel(p: Parcel, flags: Int) = p.writeString(id)

        companion object CREATOR : Parcelable.Creator<Spec> {
            // The !! throws if the parcel holds a null string at this position.
            override fun createFromParcel(p: Parcel) = Spec(p.readString()!!)
            override fun newArray(n: Int) = arrayOfNulls<Spec>(n)
        }
    }
}

class Canal(val rf: Int, val virtual: String, val nombre: String)

class AntenasCargadas(val antenas: List<Antena>) {
    /**
     * first throws NoSuchElementException when no antenna has the given spec.
     */
    fun buscar(spec: Antena.Spec) = antenas.first { it.spec == spec }
}

class Lugar(val nombre: String, val coordenadas: Coordenadas) {
    companion object {
        /** The place chosen on the map; while set, it stands for the user's location. */
        val actual = MutableStateFlow<Lugar?>(null)
    }
}
