package pdb.app

import android.app.Application
import androidx.appcompat.app.AppCompatActivity

/** The app's Application class, named in the manifest. */
class App : Application()

/** The launcher: the app's home. */
class MainActivity : AppCompatActivity()
