package ar.com.tellavia.antenas

import android.Manifest
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceFragmentCompat
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import kotlin.math.cos
import kotlin.math.sin

/** Starts AntenaActivity at (-34.59, -58.40), with the location permission and a compass unless told otherwise. */
fun iniciar(permiso: Boolean = true, brujula: Boolean = true, ubicacion: Boolean = true): AntenaActivity {
    val app = RuntimeEnvironment.getApplication()
    // AndroidViewModelFactory keeps the first Application it saw; each test has its own.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    // Permission is decided before the activity is built, so it is already in place when the
    // activity starts.
    shadowOf(app).run { if (permiso) grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION) else denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION) }
    // rumbo() sends its readings to this sensor. With brujula = false there is no rotation-vector
    // sensor at all.
    if (brujula) shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
    val activity = Robolectric.buildActivity(AntenaActivity::class.java).setup().get()
    // The fix is simulated only after setup(). With ubicacion = false the activity never receives
    // one.
    if (ubicacion) shadowOf(app.getSystemService(LocationManager::class.java))
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -34.59; longitude = -58.40 })
    esperar()
    return activity
}

/** Lets the main looper and the background work run. */
fun esperar() = repeat(10) {
    // idle() runs only the main looper, and the sleep gives background threads time: about 10 × 20
    // ms = 200 ms in all. Slower work needs polling, as FeedbackTest does.
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(20)
}

/** The texts shown under [v], in layout order. */
fun textos(v: View): List<String> = when {
    // Hidden views and everything under them are skipped, since isShown also checks ancestors.
    !v.isShown -> emptyList()
    v is TextView -> listOf(v.text.toString())
    v is ViewGroup -> v.children.flatMap { textos(it) }.toList()
    else -> emptyList()
}

/** A rotation-vector reading of the given heading. */
fun rumbo(grados: Double) {
    val sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
    // This is a quaternion about z with angle −grados: (0, 0, sin(θ/2), cos(θ/2)). For 30°, that
    // gives roughly (0, 0, −0.259, 0.966).
    val m = Math.toRadians(-grados) / 2
    shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
        .setValues(floatArrayOf(0f, 0f, sin(m).toFloat(), cos(m).toFloat())).setTimestamp(1).build())
    esperar()
}

/** Row [i] of the settings screen shown in [a]. */
fun fila(a: AntenaActivity, i: Int) =
    (a.supportFragmentManager.findFragmentById(R.id.contenedor) as PreferenceFragmentCompat).listView.findViewHolderForAdapterPosition(i)!!.itemView
