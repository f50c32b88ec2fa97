package androidx.activity

import android.os.Bundle
import ar.com.tellavia.antenas.Antena

object r_2 {
    fun i(b: Bundle) = b.getParcelable("antena", Antena.Spec::class.java)
}
