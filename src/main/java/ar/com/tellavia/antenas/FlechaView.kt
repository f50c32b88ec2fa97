/*
 * Draws an arrow rotated by angulo degrees about the view's centre, over an optional vertical
 * guide line, dial circle and N/E/S/O letters that stay unrotated. Every setter changes one field
 * and calls invalidate, so the next onDraw shows the change. For colour, the inactive state wins
 * over the alert.
 */
package ar.com.tellavia.antenas

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/** An arrow turned by [angulo] degrees, with an optional dial, alignment guide and cardinal points. */
class FlechaView(ctx: Context, attrs: AttributeSet?) : View(ctx, attrs) {
    var angulo = 0.0
        private set
    var enAlerta = false
        private set
    private var activa = true
    private var brujula = false
    private var alineacion = false
    private var cardinales = false
    /**
     * Shared by every drawing step; onDraw sets the colour before each use and sets the style back
     * to FILL after the dial.
     */
    private val pintura = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 40f; textAlign = Paint.Align.CENTER; strokeWidth = 4f }

    fun setÁngulo(a: Double) = redibujar { angulo = a }
    fun setActiva(v: Boolean) = redibujar { activa = v }
    fun setAlerta(v: Boolean) = redibujar { enAlerta = v }
    fun setModoBrújula(v: Boolean) = redibujar { brujula = v }
    fun setMostrarAlineación(v: Boolean) = redibujar { alineacion = v }
    fun setMostrarPuntosCardinales(v: Boolean) = redibujar { cardinales = v }

    private fun redibujar(cambio: () -> Unit) {
        cambio()
        invalidate()
    }

    override fun onDraw(c: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // The radius is 80% of the shorter half-side: in a 400×300 view, r = 150 × 0.8 = 120.
        val r = min(cx, cy) * 0.8f
        pintura.color = Color.GRAY
        if (alineacion) c.drawLine(cx, 0f, cx, height.toFloat(), pintura)
        if (brujula) {
            pintura.style = Paint.Style.STROKE
            c.drawCircle(cx, cy, r, pintura)
            pintura.style = Paint.Style.FILL
        }
        // Letters go clockwise from the top: i=0 sits at (cx, cy−r) and i=1 at (cx+r, cy). The +14
        // lowers the text baseline toward each point.
        if (cardinales) "NESO".forEachIndexed { i, letra ->
            c.drawText(letra.toString(), cx + r * sin(i * Math.PI / 2).toFloat(), cy - r * cos(i * Math.PI / 2).toFloat() + 14, pintura)
        }
        // Rotation is applied after the guide, dial and letters, so only the arrow turns; positive
        // angles turn clockwise on an Android canvas.
        c.rotate(angulo.toFloat(), cx, cy)
        pintura.color = if (!activa) Color.LTGRAY else if (enAlerta) Color.RED else Color.rgb(0x15, 0x65, 0xC0)
        c.drawPath(Path().apply {
            // The tip is 0.7r above the centre, the wings r/2 below it, and the notch r/4 below
            // it.
            moveTo(cx, cy - r * 0.7f); lineTo(cx + r / 3, cy + r / 2); lineTo(cx, cy + r / 4); lineTo(cx - r / 3, cy + r / 2); close()
        }, pintura)
    }
}
