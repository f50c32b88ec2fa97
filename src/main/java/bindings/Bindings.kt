/*
 * Hold the views of two list layouts as Java fields: one with the antenna list, a problem message
 * and a progress indicator, and a generic one with an empty message.
 */
package bindings

import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.CircularProgressIndicator

class ListaDeAntenasBinding(
    @JvmField val root: FrameLayout,
    @JvmField val antenas: RecyclerView,
    @JvmField val problema: TextView,
    @JvmField val progressBar: CircularProgressIndicator
)

class ListBinding(@JvmField val root: FrameLayout, @JvmField val empty: TextView, @JvmField val list: RecyclerView, mask: Int, flags: Int)
