/*
 * Hosts the app's screens in one container, starting on the antenna list, and drives location. It
 * requests fine location permission when it is missing and starts the locator once the answer is
 * known. Each location update is copied into the companion's coordenadas. Menu items open the map,
 * compass, feedback and settings screens through abrir.
 */
package ar.com.tellavia.antenas

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import ar.com.tellavia.antenas.lista.ListaDeAntenasFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AntenaActivity : AppCompatActivity() {
    companion object {
        /** The current location, followed while the activity lives. */
        var coordenadas: Coordenadas? = null
    }

    private val antenas: AntenasViewModel by viewModels()
    /**
     * Registered at construction, as the Activity Result API requires before the activity starts.
     * It runs whether or not permission was granted, and actualizar then records a refusal.
     */
    private val permiso = registerForActivityResult(ActivityResultContracts.RequestPermission()) { antenas.localizador.actualizar() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate so it also sees fragments restored from saved state,
        // which attach during that call; true extends it to child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
                if (f is FeedbackFragment) f.repository = componente.feedbackRepository
            }
        }, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_antena)
        setSupportActionBar(findViewById(R.id.toolbar))
        // Runs only on a fresh start; after recreation the fragment manager restores the existing
        // screen.
        if (savedInstanceState == null) supportFragmentManager.commit { replace(R.id.contenedor, ListaDeAntenasFragment()) }
        // Collection stops with the activity's lifecycle scope, and coordenadas keeps its last
        // value after that.
        antenas.localizador.ubicacion.onEach { coordenadas = it?.coordenadas }.launchIn(lifecycleScope)
        val fina = Manifest.permission.ACCESS_FINE_LOCATION
        if (checkSelfPermission(fina) == PackageManager.PERMISSION_GRANTED) antenas.localizador.actualizar() else permiso.launch(fina)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.principal, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Unknown items fall through to the superclass result without opening anything.
        abrir(when (item.itemId) {
            R.id.action_mapa -> MapaFragment()
            R.id.action_brujula -> BrujulaFragment()
            R.id.action_feedback -> FeedbackFragment().apply { arguments = bundleOf("question" to PreguntaFeedback.GENERAL) }
            R.id.action_ajustes -> AjustesFragment()
            else -> return super.onOptionsItemSelected(item)
        })
        return true
    }

    /** Shows [f] in place of the current screen, on the back stack; a dialog over it. */
    fun abrir(f: Fragment) {
        if (f is DialogFragment) f.show(supportFragmentManager, null)
        else supportFragmentManager.commit { replace(R.id.contenedor, f); addToBackStack(null) }
    }
}
