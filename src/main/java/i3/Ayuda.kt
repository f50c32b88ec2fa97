package i3

import android.app.Activity
import android.graphics.Rect
import androidx.appcompat.widget.Toolbar
import ar.com.tellavia.antenas.R
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence

/** A help step over [e], in colour [g], of radius [d] dp, with a see-through target when [r]. */
open class d_2(val titulo: String, val texto: String) {
    var e: Rect? = null
    /**
     * g is a colour resource id passed to outerCircleColor, not a colour value.
     */
    var g = android.R.color.black
    var d = 44
    var r = false

    open fun objetivo(): TapTarget = TapTarget.forBounds(e, titulo, texto).outerCircleColor(g).targetRadius(d).transparentTarget(r)
}

/** A help step over the toolbar's map action. */
class m_2(private val toolbar: Toolbar, titulo: String, texto: String) : d_2(titulo, texto) {
    /**
     * Only g applies to a toolbar step; e, d and r are not used.
     */
    override fun objetivo(): TapTarget = TapTarget.forToolbarMenuItem(toolbar, R.id.action_mapa, titulo, texto).outerCircleColor(g)
}

/** The help tour: steps [b], started once ([c]) by [a], going on past a cancelled step when [d]. */
class f_2(private val activity: Activity) {
    val b = mutableListOf<d_2>()
    var c = false
    var d = false

    /**
     * Steps show in the order of b; targets are built at this call, so later additions aren't
     * shown.
     */
    fun a() = TapTargetSequence(activity).targets(b.map { it.objetivo() }).continueOnCancel(d).start()
}
