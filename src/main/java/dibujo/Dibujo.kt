/*
 * Draws the contour lines and antenna results around a center location, and turns a tap into a new
 * chosen place. mostrar stores all three inputs and requests a redraw. onDraw projects coordinates
 * to pixels and onTouchEvent projects pixels back, both through the view's center and ESCALA, so
 * the two mappings must stay inverse. Without a location nothing is drawn and touches are not
 * consumed.
 */
package dibujo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import ar.com.tellavia.antenas.Antena
import ar.com.tellavia.antenas.Coordenadas
import ar.com.tellavia.antenas.Lugar
import ar.com.tellavia.antenas.coordenadas
import java.util.Locale
import kotlin.math.cos

/**
 * Plain stand-in for a map renderer, which is not rebuilt here: it draws the contours as lines and
 * the search results as dots around the location, at [ESCALA] degrees a pixel, and a tap chooses
 * that point as the place.
 */
class Dibujo(ctx: Context, attrs: AttributeSet?) : View(ctx, attrs) {
    private var resultados: List<*>? = null
    private var contornos: List<*> = emptyList<Any>()
    private var centro: Coordenadas? = null
    private val pintura = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 3f }

    fun mostrar(resultados: List<*>?, contornos: List<*>, ubicacion: Location?) {
        this.resultados = resultados
        this.contornos = contornos
        centro = ubicacion?.coordenadas
        invalidate()
    }

    /**
     * Pixel x of p: the longitude difference is shrunk by the cosine of the center latitude so
     * that east-west distance matches north-south distance. For example, at latitude 60 a point
     * 0.002° east lands 1 pixel right of center.
     */
    private fun x(c: Coordenadas, p: Coordenadas) = width / 2f + ((p.longitude - c.longitude) * cos(Math.toRadians(c.latitude)) / ESCALA).toFloat()
    /**
     * Screen y grows downward, so a higher latitude gives a smaller y: a point 0.001° north is one
     * pixel above center.
     */
    private fun y(c: Coordenadas, p: Coordenadas) = height / 2f - ((p.latitude - c.latitude) / ESCALA).toFloat()

    override fun onDraw(canvas: Canvas) {
        val c = centro ?: return
        pintura.color = Color.rgb(0x2E, 0x7D, 0x32)
        // Each contour is a list of Coordenadas joined point to point, so a contour with fewer
        // than two points draws nothing.
        for (contorno in contornos) (contorno as List<*>).map { it as Coordenadas }.zipWithNext { a, b -> canvas.drawLine(x(c, a), y(c, a), x(c, b), y(c, b), pintura) }
        pintura.color = Color.RED
        resultados?.forEach { val p = Coordenadas((it as Antena).lat, it.lon); canvas.drawCircle(x(c, p), y(c, p), 10f, pintura) }
        pintura.color = Color.BLUE
        canvas.drawCircle(width / 2f, height / 2f, 8f, pintura)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val c = centro ?: return false
        if (e.action == MotionEvent.ACTION_UP) {
            // This inverts y: a tap 10 pixels above center gives the center latitude plus 0.01.
            val lat = c.latitude + (height / 2f - e.y) * ESCALA
            val p = Coordenadas(lat, c.longitude + (e.x - width / 2f) * ESCALA / cos(Math.toRadians(c.latitude)))
            // Publishes the tapped point through Lugar.actual, labelled with four-decimal
            // coordinates in US format so the decimal separator is always a dot.
            Lugar.actual.value = Lugar(String.format(Locale.US, "%.4f, %.4f", p.latitude, p.longitude), p)
        }
        // Returning true from ACTION_DOWN onward consumes the gesture, which is what lets
        // ACTION_UP reach this view.
        return true
    }

    companion object {
        const val ESCALA = 0.001
    }
}
