/*
 * Creates the app's dependency container on first request and lets any Context reach it through
 * its application context.
 */
package ar.com.tellavia.antenas

import android.app.Application
import android.content.Context
import app.SingletonComponentImpl
import entry.ComponentSource

class App : Application(), ComponentSource {
    private val componente by lazy { SingletonComponentImpl(this) }

    override fun component() = componente
}

val Context.componente get() = (applicationContext as ComponentSource).component() as SingletonComponentImpl
