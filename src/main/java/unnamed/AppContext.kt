/*
 * Keeps the Application in a lateinit property. init must run before get(), app() or localized();
 * otherwise they throw UninitializedPropertyAccessException.
 */
package unnamed

import android.app.Application
import android.content.Context

/** The application context, set once by the Application. */
object AppContext {
    private lateinit var app: Application

    fun init(application: Application) {
        app = application
    }

    @JvmStatic
    fun get(): Context = app

    fun app(): Application = app

    /** The context for the user's language (the app's own). */
    fun localized(): Context = app
}
