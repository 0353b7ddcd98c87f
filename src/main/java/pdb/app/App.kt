/*
 * Sets up process-wide state before any activity runs: first the app context that other singletons
 * read, then Firebase, then the activity callbacks that follow which activity is resumed, and then
 * the app-state listener.
 */
package pdb.app

import android.app.Application
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import pdb.app.base.toast.ToastManager
import pdb.app.stub.SignInStub
import unnamed.ActivityTracker
import unnamed.ApiClient
import unnamed.AppContext
import unnamed.AppStateCenter

/** The app's Application class, named in the manifest. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Comes first because Router, Cache and ToastManager all read AppContext.get().
        AppContext.init(this)
        FirebaseApp.initializeApp(this)
        registerActivityLifecycleCallbacks(ActivityTracker)
        // Registered before any activity is created, so ToastManager sees the first activity's
        // resume.
        registerActivityLifecycleCallbacks(ToastManager)
        AppStateCenter.register(this)
        // The start signs the local user in against the server that the setting names (the stand-in)
        // and loads the user's info and configs before the first screen opens.
        if (System.getProperty(ApiClient.BASE_URL_SETTING) != null) runBlocking { SignInStub.signIn() }
    }
}
