/*
 * Gathers base classes and data plumbing. AntenaConfigQuery runs a raw query on the dao's readable
 * database and maps its rows to AntenaConfig. HiddenAntenasFlow looks up each config's id in the
 * loaded catalogue and drops ids it cannot find. FeedbackRepository posts form-encoded text on a
 * new thread.
 */
package core

import android.content.Context
import androidx.fragment.app.Fragment
import app.AntenaConfig
import app.AntenaConfigDaoImpl
import app.AntenasRepository
import app.ViewModelExtras
import ar.com.tellavia.antenas.Antena
import ar.com.tellavia.antenas.PreguntaFeedback
import ar.com.tellavia.antenas.R
import comun.FragmentoBase
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Callable
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import persistence.SqlQuery

open class BaseFragment(id: Int) : FragmentoBase(id)

class ActivityExtrasProducer(f: Fragment, id: Int) : ViewModelExtras(f, id)

/** Runs [query] and maps its rows to AntenaConfig. */
class AntenaConfigQuery(private val dao: AntenaConfigDaoImpl, private val query: SqlQuery, id: Int) : Callable<List<AntenaConfig>> {
    /**
     * use closes the cursor even if mapping throws, and an empty result gives an empty list.
     */
    override fun call() = dao.db.helper.readableDatabase.rawQuery(query.sql, query.args).use { c ->
        List(c.count) {
            c.moveToPosition(it)
            // getColumnIndexOrThrow throws if the query does not return the id and
            // ocultarODestacar columns.
            AntenaConfig(c.getString(c.getColumnIndexOrThrow("id")), c.getString(c.getColumnIndexOrThrow("ocultarODestacar")))
        }
    }
}

/** The antennas that the configs name. */
class HiddenAntenasFlow(id: Int, configs: Flow<List<AntenaConfig>>, repository: AntenasRepository) :
    Flow<List<Antena>> by configs.map({ l -> l.mapNotNull { c -> repository.cargadas.antenas.find { it.spec.id == c.id } } })

class FeedbackRepository(private val context: Context) {
    /** POSTs the question's name and the text to the feedback server, off the main thread. */
    fun sendFeedback(question: PreguntaFeedback, text: String) = thread {
        val con = URL(context.getString(R.string.feedback_url)).openConnection() as HttpURLConnection
        con.requestMethod = "POST"
        con.doOutput = true
        // The text is URL-encoded, while the enum name is written as is.
        con.outputStream.use { it.write("question=${question.name}&text=${URLEncoder.encode(text, "UTF-8")}".toByteArray()) }
        // Reading responseCode sends the request and waits for the reply before the connection is
        // closed.
        con.responseCode
        con.disconnect()
    }
}
