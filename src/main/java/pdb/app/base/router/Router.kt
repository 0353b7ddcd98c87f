package pdb.app.base.router

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import pdb.app.MainActivity
import pdb.app.profilebase.post.PostCommentDetailActivity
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

    /** The post screen; a post of a board the caller already shows passes its [boardId] (no quote of the board then). */
    fun toPost(postId: String, boardId: String? = null, awardId: String? = null, tag: String? = null) {
        start(Intent(AppContext.get(), PostCommentDetailActivity::class.java)
            .putExtra("postId", postId).putExtra("boardId", boardId).putExtra("awardId", awardId).putExtra("tag", tag))
    }

    /** A user's page: not a screen of this project, so a deep link. */
    fun toUser(userId: String, tab: String? = null): Boolean =
        tryRoute("pdb:///user/$userId" + (tab?.let { "?tab=$it" } ?: ""))

    /** A board: not a screen of this project, so a deep link. */
    fun toBoard(boardId: String): Boolean = tryRoute("pdb:///board/$boardId")

    private fun start(intent: Intent): Boolean = try {
        AppContext.get().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
