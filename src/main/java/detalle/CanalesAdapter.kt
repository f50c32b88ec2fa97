/*
 * Lists an antenna's channels with the platform two-line item layout. The antenna is read through
 * the antena function on every count and every bind, so the adapter shows a new antenna after it
 * is notified, without being rebuilt. Both calls must read the same antenna, or an index from
 * getItemCount can fall outside canales.
 */
package detalle

import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import ar.com.tellavia.antenas.Antena
import listing.Fila

/** The antenna's channels: virtual number and name over the rf channel. */
class CanalesAdapter(private val f: Fragment, val antena: () -> Antena) : androidx.recyclerview.widget.RecyclerView.Adapter<Fila>() {
    override fun getItemCount() = antena().canales.size

    override fun onCreateViewHolder(p: ViewGroup, tipo: Int) = Fila(f.layoutInflater.inflate(android.R.layout.simple_list_item_2, p, false))

    override fun onBindViewHolder(h: Fila, i: Int) {
        val c = antena().canales[i]
        h.itemView.findViewById<TextView>(android.R.id.text1).text = "${c.virtual} ${c.nombre}"
        h.itemView.findViewById<TextView>(android.R.id.text2).text = "RF ${c.rf}"
    }
}
