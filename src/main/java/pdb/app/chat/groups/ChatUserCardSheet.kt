/*
 * Shows a group-chat member's card in a bottom sheet by hosting a ChatUserPopupView inside a plain
 * FrameLayout. Callers use show, which packs the group id and user into arguments that
 * onViewCreated reads back. The card first shows the passed user, then loadCardData merges in data
 * fetched for that group. The popup's state is shared: the follow and award handlers read it, and
 * a follow-event subscription rewrites it while the sheet is alive.
 */
package pdb.app.chat.groups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.chat.ChatRouter
import pdb.app.chat.widgets.ChatUserPopupView
import pdb.app.common.UserContext
import pdb.app.common.track.Track
import pdb.app.fundation.award.AwardsConsumeSheet
import pdb.app.im.api.ChatInfoData
import pdb.app.im.api.GroupApi
import pdb.app.repo.Personality
import pdb.app.repo.user.BasicUser
import pdb.app.repo.user.User
import unnamed.AwardTarget
import unnamed.ChatUserState
import unnamed.FollowEvent
import unnamed.FollowEvents
import unnamed.ListState
import unnamed.ApiClient
import unnamed.UserActions
import unnamed.UserRepo
import unnamed.checkError
import unnamed.colorOf
import unnamed.launch
import unnamed.report
import unnamed.withAlpha
import unnamed.openChat as openChatSession

class ChatUserCardSheet : BaseBottomSheetDialogFragment() {

    companion object {
        /**
         * The keys "groupID" and "user" must match the ones read in onViewCreated, or the sheet
         * opens with no card.
         */
        fun show(fm: FragmentManager, groupId: String, basicUser: BasicUser) {
            val sheet = ChatUserCardSheet().apply {
                arguments = Bundle().apply {
                    putString("groupID", groupId)
                    putParcelable("user", basicUser)
                }
            }
            sheet.show(fm, "ChatUserCardSheet")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The root starts empty; the popup view is added to it in onViewCreated.
        return FrameLayout(requireContext())
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.navigationBarColor = colorOf(R.color.content_bg).withAlpha(0.01f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val popupView = ChatUserPopupView(requireContext())
        val container = view as FrameLayout
        // If either argument is missing, the method returns before adding the popup, so the sheet
        // stays blank and nothing is loaded.
        val groupId = requireArguments().getString("groupID") ?: return
        val userRepo = UserRepo()
        val paramUser = requireArguments().getParcelable<BasicUser>("user") ?: return

        container.addView(popupView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        ))

        // Bind set listeners
        popupView.setOnAvatarClick { openAboutMe(paramUser) }

        popupView.setOnChatClick { uid -> openChat(uid) }

        popupView.setOnFollowClick {
            // Follow acts on the user held in the current state, which may already be the loaded
            // user rather than the argument. With no user in the state, the click does nothing.
            val user = popupView.state.user ?: return@setOnFollowClick
            val context = popupView.context
            UserActions.runWithLogin(user, context, UserContext.currentUserId()) {
                // Tracking fires only when isFollowed reports false before the follow update is
                // sent.
                if (!UserActions.isFollowed(user)) {
                    Track.trackFollowUser(user.id)
                }
                this@ChatUserCardSheet.launch {
                    userRepo.updateFollow(UserContext.currentUserId(), user)
                }
            }
        }

        popupView.setOnSendAwardClick {
            AwardsConsumeSheet.open(
                parentFragmentManager,
                AwardTarget.USER,
                paramUser.id,
                null,
                groupId,
                popupView.state.awardSource(),
                "group_chat",
                paramUser,
            )
            // The award sheet is opened on the parent fragment manager, so dismissing this sheet
            // right after does not take the award sheet with it.
            dismissAllowingStateLoss()
        }

        // Seeding the state with the argument user lets the card show name and avatar data before
        // the request returns.
        popupView.state = ChatUserState(user = paramUser)
        loadCardData(popupView, groupId, paramUser)

        launch {
            FollowEvents.subscribe { event ->
                if (event is FollowEvent) {
                    val basicUser = popupView.state.user ?: return@subscribe
                    // Only a User instance gets its followed flag replaced; any other BasicUser in
                    // the state leaves the event ignored.
                    val user = basicUser as? User ?: return@subscribe
                    popupView.updateState { it.copy(user = user.copy(followed = event.followed)) }
                }
            }
        }
    }

    private fun loadCardData(popupView: ChatUserPopupView, groupId: String, paramUser: BasicUser) {
        launch {
            // The LOADING state is set before the IO work starts, so the card shows loading for
            // the whole request.
            popupView.updateState { it.copy(state = ListState.LOADING) }
            kotlin.runCatching {
                withContext(Dispatchers.IO) {
                    val service = ApiClient.retrofit().create(GroupApi::class.java)
                    val result = service.fetchGroupUserAwards(groupId, paramUser.id)
                    // The API error is reported, and fails the load like a thrown exception.
                    result.error.report()
                    result.error.checkError()
                    result
                }
            }.onSuccess { result ->
                popupView.updateState {
                    val globalAwards = result.data.awards
                    val updatedUser = result.data.user
                    // Fields missing from the response fall back to the passed user. For example,
                    // a null region in the response and a region "X" on the argument user give
                    // region "X".
                    val finalRegion = updatedUser.region ?: paramUser.region()
                    val gender = updatedUser.genderStatus ?: paramUser.genderStatus()

                    it.copy(
                        user = updatedUser.copy(
                            personalities = updatedUser.personalities ?: paramUser.mbti()?.let { mbti ->
                                listOf(Personality("", mbti, "Four Letter", ""))
                            },
                            genderStatus = gender,
                            region = finalRegion,
                        ),
                        state = ListState.SUCCESS,
                        awards = globalAwards,
                        jump = result.data.jump,
                    )
                }
            }.onFailure {
                // Any failure, including the API error raised by checkError, only switches to
                // ERROR and keeps the seeded user in the state.
                popupView.updateState {
                    it.copy(state = ListState.ERROR)
                }
            }
        }
    }

    private fun openAboutMe(user: BasicUser) {
        Router.toUser(user.id, tab = "aboutMe")
    }

    private fun openChat(uid: String) {
        launch {
            openChatSession(
                null,
                uid = uid,
                stateListener = { state ->
                    when (state) {
                        // The alert is shown while the session is LOADING, and every other state
                        // dismisses the loading UI.
                        ListState.LOADING -> showBlockAlert()
                        else -> dismissLoading()
                    }
                },
                onSuccess = this@ChatUserCardSheet::navigateToChat,
            )
        }
    }

    /**
     * The chat intent data is opened with its source cleared, and true is always returned to
     * openChatSession's onSuccess.
     */
    private fun navigateToChat(data: ChatInfoData): Boolean {
        ChatRouter.startChat(
            data.toChatIntentData().copy(source = null),
        )
        return true
    }
}
