/*
 * Turns rotation-vector sensor readings into a compass heading in degrees and hands it to
 * listeners of two unrelated interfaces, checking it against a list of alert bearings. Brujula
 * registers itself with the sensor manager when constructed, so readings start with no further
 * call. Each reading is remapped for the screen rotation held in rotacion, turned into an azimuth
 * and dispatched. The two suspend-function classes let coroutine code keep the screen on and push
 * new alert bearings into a Brujula.
 */
package app

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.SensorManager.AXIS_MINUS_X
import android.hardware.SensorManager.AXIS_MINUS_Y
import android.hardware.SensorManager.AXIS_X
import android.hardware.SensorManager.AXIS_Y
import android.view.Surface
import android.view.WindowManager
import androidx.fragment.app.Fragment
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.Continuation
import kotlin.math.abs

interface BrujulaListener {
    fun onRumbo(angulo: Double)
    fun onAlerta()
}

object Sensores {
    @JvmStatic fun hayBrujula(ctx: Context) = brujula(ctx) != null

    /**
     * Null when the device has no rotation-vector sensor; hayBrujula and Brujula's init both
     * depend on this.
     */
    fun brujula(ctx: Context): Sensor? = ctx.getSystemService(SensorManager::class.java).getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
}

/** The heading from the rotation-vector sensor, handed to both kinds of listener. */
class Brujula(ctx: Context) : SensorEventListener {
    /**
     * One of the Surface.ROTATION_* constants; it picks the axis remap in onSensorChanged, so it
     * has to match the display's current rotation.
     */
    @JvmField var rotacion = Surface.ROTATION_0
    /**
     * Holds BrujulaListener and comun.BrujulaListener objects; any other type added here is
     * skipped when a reading is dispatched. Iteration walks a snapshot, so adding a listener
     * during dispatch does not disturb the loop.
     */
    @JvmField val listeners = CopyOnWriteArrayList<Any>()
    /** True until the first reading. */
    var inactiva = true
        private set
    /** Bearings that raise the alert when the heading comes within [TOLERANCIA] degrees of one. */
    var rumbos = emptyList<Double>()

    init {
        // Without a sensor nothing is registered, and inactiva stays true because onSensorChanged
        // never runs.
        Sensores.brujula(ctx)?.let { ctx.getSystemService(SensorManager::class.java).registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
    }

    fun addListener(l: BrujulaListener) = listeners.add(l)

    fun agregarListener(l: comun.BrujulaListener) = listeners.add(l)

    /**
     * Builds a rotation matrix from the vector, remaps it for the screen rotation, reads the
     * azimuth, decides the alert once, and then notifies each listener.
     */
    override fun onSensorChanged(e: SensorEvent) {
        val r = FloatArray(9)
        val m = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(r, e.values)
        // The axis pairs follow the screen rotation, so the azimuth is measured along the screen's
        // up direction rather than the device's natural one.
        val (x, y) = when (rotacion) {
            Surface.ROTATION_90 -> AXIS_Y to AXIS_MINUS_X
            Surface.ROTATION_180 -> AXIS_MINUS_X to AXIS_MINUS_Y
            Surface.ROTATION_270 -> AXIS_MINUS_Y to AXIS_X
            else -> AXIS_X to AXIS_Y
        }
        SensorManager.remapCoordinateSystem(r, x, y, m)
        // getOrientation gives the azimuth in radians from −π to π; adding 360 before the modulo
        // moves negatives into 0–360, so −90° becomes 270°.
        val rumbo = (Math.toDegrees(SensorManager.getOrientation(m, FloatArray(3))[0].toDouble()) + 360) % 360
        // This is read before it is cleared, so only the first reading sees primera true, and
        // brujulaActivada fires once per Brujula.
        val primera = inactiva
        inactiva = false
        // The signed difference is folded into −180..180. For heading 358 and bearing 2:
        // (358−2+540)%360−180 = −4, which is within 5, so wrap-around at north still alerts. An
        // empty rumbos never alerts.
        val alerta = rumbos.any { abs((rumbo - it + 540) % 360 - 180) <= TOLERANCIA }
        // A BrujulaListener gets every heading, then onAlerta when the heading is near a bearing.
        // A comun.BrujulaListener gets brujulaActivada on the first reading, then each heading,
        // and never the alert.
        for (l in listeners) when (l) {
            is BrujulaListener -> {
                l.onRumbo(rumbo)
                if (alerta) l.onAlerta()
            }
            is comun.BrujulaListener -> {
                if (primera) l.brujulaActivada()
                l.nuevoRumbo(rumbo)
            }
        }
    }

    override fun onAccuracyChanged(s: Sensor?, accuracy: Int) {}

    companion object {
        const val TOLERANCIA = 5.0
    }
}

/** Keeps the screen on while the preference is on. */
class MantenerPantalla(private val f: Fragment, c: Continuation<*>?) : suspend (Boolean) -> Unit {
    /**
     * Needs the fragment attached when invoked, because requireActivity throws otherwise.
     */
    override suspend fun invoke(mantener: Boolean) = f.requireActivity().window.run {
        if (mantener) addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) else clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

class AplicarRumbos(private val brujula: Brujula, c: Continuation<*>?) : suspend (List<Double>) -> Unit {
    override suspend fun invoke(rumbos: List<Double>) {
        // The new bearings take effect from the next sensor reading.
        brujula.rumbos = rumbos
    }
}
