/*
 * Unhides an antenna by deleting its setting row through the app's repository; the fragment must
 * be attached when this is invoked.
 */
package ar.com.tellavia.antenas.lista

import androidx.fragment.app.Fragment
import ar.com.tellavia.antenas.Antena
import ar.com.tellavia.antenas.componente

/** Shows a hidden antenna again. */
class OcultasListener(private val f: Fragment) : (Antena) -> Unit {
    override fun invoke(a: Antena) = f.requireContext().componente.antenasRepository.mostrar(a.spec)
}
