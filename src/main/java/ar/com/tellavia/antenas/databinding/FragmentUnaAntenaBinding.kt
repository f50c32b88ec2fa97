package ar.com.tellavia.antenas.databinding

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.RecyclerView
import ar.com.tellavia.antenas.FlechaView

/** UnaAntenaFragment's view binding, its views in layout order. */
class FragmentUnaAntenaBinding(
    val rootView: ConstraintLayout, val antenaDesc: TextView, val antenaDist: TextView, val antenaPotencia: TextView,
    val containerFlecha: FrameLayout, val distpot: LinearLayout?, val flecha: FlechaView,
    val mapContainer: FragmentContainerView, val root: ConstraintLayout, val rvCanales: RecyclerView
)
