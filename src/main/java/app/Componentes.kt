/*
 * Builds the app's shared objects once per Application. The database is opened while the container
 * is constructed, and the repositories are built on top of it. The compass is created only on the
 * first brujulaProvider.get(), and every later call returns that same instance. Payments and the
 * contour cache are wrapped in CachedLazy.
 */
package app

import android.app.Application
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import ar.com.tellavia.antenas.ChangeConsentPreference
import ar.com.tellavia.antenas.Database
import ar.com.tellavia.antenas.Database_Impl
import core.FeedbackRepository
import datos.DbConfig
import javax.inject.Provider
import memo.CachedLazy
import sqlhelper.OpenHelper

/** The app's hand-made dependency container: one of each. */
class SingletonComponentImpl(app: Application) {
    /**
     * Opened eagerly here, before antenasRepository, which takes the database as a dependency.
     */
    @JvmField val database: Database = Database_Impl().apply { abrir(DbConfig(app, "antenas.db", ::OpenHelper)) }
    @JvmField val antenasRepository = AntenasRepository(app, database)
    private val brujula by lazy { Brujula(app) }
    @JvmField val brujulaProvider = Provider { brujula }
    @JvmField val pagos = CachedLazy.of { Pagos() }
    @JvmField val cacheDeContornos = CachedLazy.of { CacheDeContornos() }
    @JvmField val feedbackRepository = FeedbackRepository(app)
}

interface BrujulaFragmentEntryPoint

class FragmentComponentImpl(@JvmField val parent: SingletonComponentImpl) : BrujulaFragmentEntryPoint

/** The activity's default CreationExtras. */
open class ViewModelExtras(private val f: Fragment, id: Int) : () -> CreationExtras {
    /**
     * Requires the fragment to be attached to an activity at the time it is invoked.
     */
    override fun invoke() = f.requireActivity().defaultViewModelCreationExtras
}

class ClickListener(private val pref: ChangeConsentPreference, id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Does nothing while the preference has no action set.
        pref.onClickAction?.invoke()
    }
}
