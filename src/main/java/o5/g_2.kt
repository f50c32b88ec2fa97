package o5

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap

/** A map under the name UnaAntenaFragment uses; [e] moves its camera. */
class g_2(private val map: GoogleMap) {
    fun e(update: CameraUpdate) = map.moveCamera(update)
}
