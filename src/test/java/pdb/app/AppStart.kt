/*
 * Runs the app under Robolectric with native graphics, opens the requested screen, and records
 * what it shows as an image and as an indented view-tree listing. The start test picks the launch
 * intent, follows any hand-off to another of the app's screens, and optionally routes a deep link.
 * It then advances the main looper for about two seconds and draws the decor view. follow and
 * launch turn intents into built activities, and dumpViews walks the visible tree depth first.
 */
package pdb.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import android.os.Looper
import java.io.File
import pdb.app.base.router.Router
import pdb.app.stub.TestServer

/**
 * The start command (see README): launches the manifest's launcher, or the activity class or deep link
 * given as -Dstart=..., lets it settle, and writes target/start.png and target/start-views.txt. The app runs
 * against the server stand-in, where the start signs the local user in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * The class rule starts the test server once for the whole class.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    @Test
    fun start() {
        // frames come as the clock moves, so endless animations (the paywall's) cannot hold the start
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        val target = System.getProperty("start").orEmpty()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity = launch(if (target.isEmpty() || ':' in target) launcher else Intent().setClassName(app, target))
        // a screen that finishes at once for another of the app's (the home for onboarding) hands on to it
        if (activity.isFinishing) activity = follow(shadowOf(app).nextStartedActivity) ?: activity
        var routed = ""
        if (':' in target) {
            // a deep link goes through the app's navigation; the screen it opens is started in turn
            Router.tryRoute(target)
            val next = shadowOf(app).nextStartedActivity
            routed = "route $target -> $next\n"
            activity = follow(next) ?: activity
        }
        // Twenty rounds of 100 ms of looper time, each followed by a real 100 ms sleep, give
        // queued work and background threads about two seconds to settle.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }
        val root = activity.window.decorView
        // A view that was never laid out measures 0, and createBitmap rejects zero sizes, hence
        // the floor of 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val dump = StringBuilder(routed).append("${activity.javaClass.name}\n")
        dumpViews(root, 0, dump)
        File("target/start-views.txt").writeText(dump.toString())
        println(dump)
        ShadowChoreographer.setPaused(false)
    }

    /** Launches the started screen when it is one of the app's own. */
    private fun follow(next: Intent?): Activity? {
        val app = RuntimeEnvironment.getApplication()
        val own = next?.let { app.packageManager.resolveActivity(it, 0) }?.activityInfo
        // Only an activity in the app's own package is launched, with an explicit class set so
        // launch can read its component. An outside screen or a null intent gives null.
        return if (own != null && own.packageName == app.packageName) launch(next.setClassName(app, own.name)) else null
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun dumpViews(view: View, depth: Int, out: StringBuilder) {
        if (view.visibility != View.VISIBLE) return
        // getResourceEntryName throws for ids that are not resources, such as generated ones, so
        // those lines carry no #id.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        if (id != null) out.append(" #").append(id)
        if (view is TextView && !view.text.isNullOrEmpty()) out.append(" \"").append(view.text).append('"')
        out.append(" [").append(view.width).append('x').append(view.height).append("]\n")
        if (view is ViewGroup) for (i in 0 until view.childCount) dumpViews(view.getChildAt(i), depth + 1, out)
    }
}
