/*
 * Opens a chat after resolving its channel through the IM API. fetchChatInfo is asked to create
 * the chat if it does not exist, and its flow is collected, handling each emitted item. Progress
 * goes to the optional stateListener as LOADING, then SUCCESS or ERROR. Server errors with certain
 * codes send the user to a birth confirmation screen or a premium billing sheet instead of a plain
 * toast. A caller can take over navigation by returning true from onSuccess; otherwise ChatRouter
 * starts the chat.
 */
package unnamed

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.withContext
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showDefaultError
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumUnlimitedExtends
import pdb.app.chat.ChatRouter
import pdb.app.common.track.Track
import pdb.app.im.api.ChatInfoData
import pdb.app.im.api.ChatIntentData
import pdb.app.im.api.ChatUser
import pdb.app.im.api.IMAPI
import pdb.app.im.api.fetchChatInfo
import pdb.app.im.birth.BirthConfirmActivity
import pdb.app.network.bean.Image
import pdb.app.repo.user.UserItem
import java.util.concurrent.CancellationException

suspend fun openChat(
    serviceID: String?,
    stateListener: ((ListState) -> Unit)? = null,
    uid: String? = null,
    onSuccess: ((ChatInfoData) -> Boolean)? = null
) {
    kotlin.runCatching {
        stateListener?.invoke(ListState.LOADING)
        // Only the Retrofit service is built on the IO dispatcher; the fetch and collection run on
        // the caller's context.
        val chatApi = withContext(Dispatchers.IO) {
            ApiClient.retrofit().create(IMAPI::class.java)
        }
        chatApi.fetchChatInfo(serviceID = serviceID, targetUID = uid, createIfNotExist = true)
            .catch {
                // Only a valid ApiException produces a toast here. Any other upstream failure is
                // just logged and reported as ERROR. Because catch consumes the error, the outer
                // onFailure and its default toast do not run for it.
                if (it is ApiException && it.error.isValid) {
                    if (it.error.code == "E403114") {
                        ActivityTracker.currentActivity()?.let { activity ->
                            BirthConfirmActivity.start(activity)
                        }
                    } else if (it.error.code == "E403113") {
                        val activity = ActivityTracker.currentActivity() as? FragmentActivity
                        // shown is true only when the current activity is a FragmentActivity and
                        // the billing sheet was shown, so toToast then receives false.
                        val shown = if (activity != null) {
                            BillingSubscriberFragment.show(activity.supportFragmentManager, PremiumUnlimitedExtends())
                            Track.premiumLimitPromptShown()
                            true
                        } else false
                        it.error.toToast(!shown).show()
                    } else {
                        it.error.toToast().show()
                    }
                }
                stateListener?.invoke(ListState.ERROR)
                AppLog.error("PDB_IM", it)
            }.collect { data ->
                stateListener?.invoke(ListState.SUCCESS)
                val handled = onSuccess?.invoke(data)
                // handled is null when no onSuccess was given, so both a missing callback and a
                // false return start the chat.
                if (handled !is Boolean || !handled) {
                    ChatRouter.startChat(
                        ChatIntentData(
                            targetUser = data.targetUser.toChatUser(),
                            chatType = data.chatChannelInfo.type,
                            cid = data.chatChannelInfo.channelID,
                            token = data.token
                        )
                    )
                }

            }
    }.onFailure {
        // Cancellation is dropped without a log or toast. Other exceptions reach here too,
        // including ones thrown inside collect, such as from startChat.
        if (it is CancellationException) {
            return@onFailure
        }
        AppLog.error("PDB_IM", it)
        stateListener?.invoke(ListState.ERROR)
        AppToast.showDefaultError()
    }
}

fun UserItem.toChatUser(): ChatUser {
    return ChatUser(
        id = this.id,
        coverImage = this.coverUrl()?.let { Image(it) },
        lastSeen = this.lastSeen(),
        name = this.name()
    )
}
