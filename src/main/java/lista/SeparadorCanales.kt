/*
 * Reads the channel list through the RecyclerView's CanalesAdapter on every draw, so it may only
 * decorate a list whose adapter is a CanalesAdapter; any other adapter throws ClassCastException.
 */
package lista

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import detalle.CanalesAdapter

/** A line above each channel whose rf channel differs from the one before it. */
class SeparadorCanales(ctx: Context) : RecyclerView.ItemDecoration() {
    /**
     * The stroke is 2 dp, converted to pixels with the screen density.
     */
    private val pintura = Paint().apply { color = Color.GRAY; strokeWidth = 2 * ctx.resources.displayMetrics.density }

    override fun onDraw(c: Canvas, rv: RecyclerView, state: RecyclerView.State) {
        val canales = (rv.adapter as CanalesAdapter).antena().canales
        for (v in rv.children) {
            // Only attached children are visited. A child being removed can report NO_POSITION
            // (-1), which fails the i > 0 test and draws nothing.
            val i = rv.getChildAdapterPosition(v)
            if (i > 0 && canales[i].rf != canales[i - 1].rf) c.drawLine(v.left.toFloat(), v.top.toFloat(), v.right.toFloat(), v.top.toFloat(), pintura)
        }
    }
}
