/*
 * Chat helpers for API errors, follow state and gating actions behind sign-in.
 * UserRepo.updateFollow reads the current follow flag through UserActions.isFollowed and asks
 * PostApi for the opposite state. It then posts the server's new state as a FollowStateEvent on
 * EventBus, and FollowEvents.subscribe forwards exactly that event type to its handler.
 */
package unnamed

import android.content.Context
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.common.UserContext
import pdb.app.network.ApiError
import pdb.app.profilebase.post.PostApi
import pdb.app.repo.user.BasicUser
import pdb.app.repo.user.User

/** A server error that the user should be told of (= [isError]). */
val ApiError.isValid: Boolean get() = isError()

/** The error's message as a toast, an error one or, where the app already answers it, a warning. */
fun ApiError.toToast(error: Boolean = true): AppToast.Builder =
    AppToast.builder().icon(if (error) R.drawable.ic_error else R.drawable.ic_warning).message(message)

/** Logs the server's error, if any; the caller goes on. */
fun ApiError.report() {
    handleError(showToast = false)
}

/**
 * The fragment must be attached, because requireContext throws otherwise.
 */
fun Fragment.colorOf(@ColorRes id: Int): Int = requireContext().colorOf(id)

/** A group member's card: the user, the load of the card, the awards given to them there and the link to all. */
data class ChatUserState(
    val user: BasicUser? = null,
    val state: ListState = ListState.NONE,
    val awards: AwardsState? = null,
    val jump: String? = null,
) {
    /** Where an award given from the card comes from, for tracking. */
    fun awardSource(): String = "userCard"
}

/** A follow state changed (FollowStateEvent, posted on the app's EventBus). */
typealias FollowEvent = FollowStateEvent

object FollowEvents {
    /** Hands each follow event posted from now on to the handler, until the caller is cancelled. */
    suspend fun subscribe(handler: (Any) -> Unit) = EventBus.subscribe { if (it is FollowEvent) handler(it) }
}

object UserActions {
    /** Runs the block for a signed-in user ([uid]); anyone else is sent to sign in. */
    fun runWithLogin(user: BasicUser, context: Context, uid: String, block: () -> Unit) {
        // The block runs only when uid is non-empty and a user context exists whose isUserSkip is
        // false; a missing context is treated like a skipped user.
        if (uid.isEmpty() || UserContext.getOrNull()?.isUserSkip() != false) Router.tryRoute("pdb:///login") else block()
    }

    /**
     * Only a User instance whose followed is true counts as followed; any other BasicUser counts
     * as not followed, so updateFollow sends a follow for it.
     */
    fun isFollowed(user: BasicUser): Boolean = (user as? User)?.followed == true
}

class UserRepo {
    /** Follows the user, or unfollows one that is followed; the new state is posted as a FollowEvent. */
    suspend fun updateFollow(uid: String, user: BasicUser) {
        val result = callApi(PostApi::class.java) { it.follow(user.id, PostApi.FollowBody(!UserActions.isFollowed(user))) }
        // When there is an error nothing is posted, so listeners keep the old state.
        if (result.error.handleError()) return
        EventBus.post(FollowStateEvent(user.id, result.data.followState))
    }
}
