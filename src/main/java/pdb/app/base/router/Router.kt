/*
 * Starts every screen from the application context with a new-task flag and returns false when no
 * activity takes the intent. tryRoute maps a pdb link onto a screen in a fixed order and sends
 * anything unmatched out as an ACTION_VIEW intent. The helpers either build an intent for a known
 * activity or build a link and hand it to tryRoute, so links and direct calls open the same
 * screens.
 */
package pdb.app.base.router

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import pdb.app.MainActivity
import pdb.app.user.center.UserCenterActivity
import pdb.app.user.setting.UserProfileSettingActivity
import pdb.app.user.profile.ProfileDetailActivity
import pdb.app.user.subconscious.SubconsciousActivity
import pdb.app.user.irl.editor.StoryEditorActivity
import pdb.app.profilebase.post.PostCommentDetailActivity
import pdb.app.billing.PremiumActivity
import pdb.app.profilebase.comment.CommentReplyDetailActivity
import pdb.app.profilebase.analysis.EditAnalysisActivity
import pdb.app.chat.ChatActivity
import unnamed.AppContext

/**
 * The app's navigation. A route opens the project's own screen where it has one; any other link
 * is started as a deep-link intent, and Router goes no further.
 */
object Router {
    /** Returns to the home, the launcher activity; with [tag], a new home opens Discover with its guide. */
    fun toHome(tag: Boolean = false) {
        // CLEAR_TOP with SINGLE_TOP finishes the screens above a running home and hands it this
        // intent through onNewIntent. onNewIntent reads only tab, so tag matters only when a new
        // home is created.
        start(homeIntent().putExtra("tag", tag))
    }

    /** The home, the launcher activity, brought back to the front. */
    private fun homeIntent() = Intent(AppContext.get(), MainActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

    /** The coin shop (a deep link: the project holds no screen for it). */
    fun showBuyCoins() = tryRoute("pdb:///coins/buy")
    /** Search, of that type when given (no screen here: the deep link). */
    fun toSearch(context: Context, type: String?, keyword: String?): Boolean = tryRoute(
        Uri.parse("pdb:///search").buildUpon()
            .apply { type?.let { appendQueryParameter("type", it) }; keyword?.let { appendQueryParameter("keyword", it) } }
            .build().toString()
    )

    /** The inbox (no screen here: the deep link). */
    fun toInbox(): Boolean = tryRoute("pdb:///inbox")

    /** A personality profile (the profile detail, through its deep link). */
    fun toPersonality(id: String, name: String?): Boolean =
        tryRoute(Uri.parse("pdb:///personality/$id").buildUpon().apply { name?.let { appendQueryParameter("name", it) } }.build().toString())
    /** The signed-in user's own page (Me). */
    fun toUserCenter() {
        start(Intent(AppContext.get(), UserCenterActivity::class.java))
    }

    /** The signed-in user's profile settings. */
    fun toUserProfileSetting() {
        start(Intent(AppContext.get(), UserProfileSettingActivity::class.java))
    }

    /** Returns to the home on that tab (the extra "tab"). */
    fun toHome(tab: Int) {
        // With a home running, onNewIntent switches to this tab; a new home clamps the tab into
        // range.
        start(homeIntent().putExtra("tab", tab))
    }

    /** Opens the paywall on the feature page of that entry (PremiumEntry.id). */
    fun toPremium(id: String) {
        start(PremiumActivity.intent(AppContext.get(), id))
    }

    /** The user's visitors: no screen here, so the deep link. */
    fun toUserVisitor() {
        tryRoute("pdb:///user_visitor")
    }

    /** Returns false for a blank link or one that nothing on the device opens. */
    fun tryRoute(link: String): Boolean {
        if (link.isBlank()) return false
        // Order matters: first the exact links, then the two-segment shapes, then the premium
        // pattern. Only a link that none of them claims goes out as ACTION_VIEW.
        if (link == SUBCONSCIOUS_LINK) return start(Intent(AppContext.get(), SubconsciousActivity::class.java))
        profileIntent(Uri.parse(link))?.let { return start(it) }
        // The post or chat screen gets the whole link as its data and reads the id from it.
        linkScreen(Uri.parse(link))?.let { return start(Intent(AppContext.get(), it).setData(Uri.parse(link))) }
        PREMIUM_LINK.matchEntire(link)?.let { return start(PremiumActivity.intent(AppContext.get(), it.groupValues[1])) }
        if (link == STORY_EDITOR_LINK) return start(Intent(AppContext.get(), StoryEditorActivity::class.java).setData(Uri.parse(link)))
        // Anything else, such as a web link or an unmatched pdb path, goes to whatever on the
        // device handles it.
        return start(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    /**
     * The group captures the entry id: everything after get_premium/ up to the next slash, query
     * or fragment.
     */
    private val PREMIUM_LINK = Regex("pdb:///get_premium/([^/?#]*)")

    private const val SUBCONSCIOUS_LINK = "pdb:///subconscious"
    private const val STORY_EDITOR_LINK = "pdb:///irl/story_editor"

    /** pdb:///user/<id> (?tab=) and pdb:///personality/<id> (?name=) open the profile detail with those extras. */
    private fun profileIntent(link: Uri): Intent? {
        val segments = link.pathSegments
        if (link.scheme != "pdb" || segments.size != 2 || segments[0] !in listOf("user", "personality")) return null
        // getQueryParameter returns null for an absent parameter, so the tab and name extras may
        // be null.
        return Intent(AppContext.get(), ProfileDetailActivity::class.java).putExtra("id", segments[1])
            .putExtra("tab", link.getQueryParameter("tab")).putExtra("name", link.getQueryParameter("name"))
    }

    /** pdb:///post/<id>, pdb:///chat/<cid> and pdb:///group/<id> open the post and chat screens, which read the link. */
    private fun linkScreen(link: Uri): Class<*>? = link.pathSegments.takeIf { link.scheme == "pdb" && it.size == 2 }
        ?.let { mapOf("post" to PostCommentDetailActivity::class.java, "chat" to ChatActivity::class.java, "group" to ChatActivity::class.java)[it[0]] }
    /** The post screen; a post of a board the caller already shows passes its [boardId] (no quote of the board then). */
    fun toPost(postId: String, boardId: String? = null, awardId: String? = null, tag: String? = null) {
        start(Intent(AppContext.get(), PostCommentDetailActivity::class.java)
            .putExtra("postId", postId).putExtra("boardId", boardId).putExtra("awardId", awardId).putExtra("tag", tag))
    }

    /** The reply thread of the reply [replyId] under the analysis [analysisId] of the profile [profileId]. */
    fun toAnalysisReply(profileId: String, analysisId: String, replyId: String) {
        start(Intent(AppContext.get(), CommentReplyDetailActivity::class.java)
            .putExtra("profileId", profileId).putExtra("id", analysisId).putExtra("replyId", replyId))
    }

    /** The editor of the user's analysis of the profile [profileId]: a new one, or the analysis [id] with its [content]. */
    fun toEditAnalysis(profileId: String, id: String? = null, content: String? = null) {
        start(Intent(AppContext.get(), EditAnalysisActivity::class.java)
            .putExtra("profileId", profileId).putExtra("id", id).putExtra("content", content))
    }

    /** A user's page (the profile detail, through its deep link). */
    fun toUser(userId: String, tab: String? = null): Boolean =
        tryRoute("pdb:///user/$userId" + (tab?.let { "?tab=$it" } ?: ""))

    /** A board: not a screen of this project, so a deep link. */
    fun toBoard(boardId: String): Boolean = tryRoute("pdb:///board/$boardId")
    /**
     * The create-post screen, not in the project: a deep link, with the board, topic and draft when given. It
     * starts from the app's context, as every route does, whichever context the caller has.
     */
    fun toCreatePost(context: Context?, boardId: String?, topicId: String?, draftId: String?): Boolean {
        // Started directly as ACTION_VIEW, so it skips tryRoute's screen checks; parameters whose
        // value is null are left out of the link.
        val link = Uri.parse("pdb:///create_post").buildUpon()
        mapOf("boardId" to boardId, "topicId" to topicId, "draftId" to draftId)
            .forEach { (key, value) -> if (value != null) link.appendQueryParameter(key, value) }
        return start(Intent(Intent.ACTION_VIEW, link.build()))
    }

    /** The boards to explore, not in the project: a deep link. */
    fun toExploreBoard(): Boolean = tryRoute("pdb:///explore_board")

    /**
     * The application context has no task of its own, so NEW_TASK is needed to start from it. Only
     * ActivityNotFoundException turns into false; any other failure propagates.
     */
    private fun start(intent: Intent): Boolean = try {
        AppContext.get().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
