package pdb.app.base.router

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import pdb.app.MainActivity
import unnamed.AppContext

/**
 * The app's navigation. A route opens the project's own screen where it has one; any other link
 * is started as a deep-link intent, and Router goes no further.
 */
object Router {
    /** Returns to the home, the launcher activity. */
    fun toHome() {
        start(Intent(AppContext.get(), MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    /** Returns false for a blank link or one that nothing on the device opens. */
    fun tryRoute(link: String): Boolean {
        if (link.isBlank()) return false
        return start(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    /**
     * The create-post screen, not in the project: a deep link, with the board, topic and draft when given. It
     * starts from the app's context, as every route does, whichever context the caller has.
     */
    fun toCreatePost(context: Context?, boardId: String?, topicId: String?, draftId: String?): Boolean {
        val link = Uri.parse("pdb:///create_post").buildUpon()
        mapOf("boardId" to boardId, "topicId" to topicId, "draftId" to draftId)
            .forEach { (key, value) -> if (value != null) link.appendQueryParameter(key, value) }
        return start(Intent(Intent.ACTION_VIEW, link.build()))
    }

    /** The boards to explore, not in the project: a deep link. */
    fun toExploreBoard(): Boolean = tryRoute("pdb:///explore_board")

    private fun start(intent: Intent): Boolean = try {
        AppContext.get().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
