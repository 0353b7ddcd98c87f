package pdb.app

import android.app.Application
import pdb.app.base.ui.BaseActivity
import unnamed.AppContext

/** The app's Application class, named in the manifest. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
    }
}

/** The launcher: the app's home, which Router.toHome() returns to. */
class MainActivity : BaseActivity(fragmentContainer = true)
