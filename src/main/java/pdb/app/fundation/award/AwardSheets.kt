/*
 * Two bottom sheets about awards on content, both built in code on the column helper. The consume
 * sheet gives one award through GroupApi for the user type or through PostApi otherwise, then logs
 * it, posts an AwardChangedEvent with the new state and closes. The ranking sheet lists supporters
 * fetched once per view. Both are set up by their companions before show, and both close
 * themselves when that setup is missing.
 */
package pdb.app.fundation.award

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.profilebase.post.PostApi
import pdb.app.wording.R as WordingR
import pdb.app.im.api.GroupApi
import pdb.app.repo.user.BasicUser
import unnamed.AwardChangedEvent
import unnamed.AwardTarget
import unnamed.AwardsState
import unnamed.ContentType
import unnamed.DensityUtil
import unnamed.EventBus
import unnamed.callApi
import unnamed.handleError
import unnamed.track

/**
 * A vertical LinearLayout padded 16dp on every side, converted to pixels for the current context.
 */
private fun BaseBottomSheetDialogFragment.column(): LinearLayout = LinearLayout(requireContext()).apply {
    orientation = LinearLayout.VERTICAL
    val pad = DensityUtil.dpToPx(16, context)
    setPadding(pad, pad, pad, pad)
}

/** Gives an award to a post or comment; it costs one gift token on the server. The new awards are told to the app. */
class AwardsConsumeSheet : BaseBottomSheetDialogFragment() {
    private lateinit var type: ContentType
    private var targetId = ""
    private var source = ""
    /**
     * Read only for the count shown at the top; null shows 0.
     */
    private var awardState: AwardsState? = null
    private var groupId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = column().apply {
        addView(TextView(context).apply { text = getString(WordingR.string.awards_x, awardState?.count ?: 0) })
        addView(TextView(context).apply {
            id = pdb.app.base.R.id.common_award
            setText(WordingR.string.give_award)
            setPadding(0, paddingTop + 24, 0, 24)
            setOnClickListener { give() }
        })
    }

    /**
     * Requests run in the view's lifecycle scope, so they stop with the view. A handled error
     * returns early and leaves the sheet open. Only success tracks the gift, posts the event with
     * the server's new awards and dismisses.
     */
    private fun give() {
        viewLifecycleOwner.lifecycleScope.launch {
            val result = if (type == ContentType.USER) callApi(GroupApi::class.java) { it.awardUser(groupId!!, targetId) }
            else callApi(PostApi::class.java) { it.award(PostApi.AwardBody(type.text, targetId)) }
            if (result.error.handleError()) return@launch
            track("giveAward") { putString("type", type.text); putString("source", source) }
            EventBus.post(AwardChangedEvent(type, targetId, result.data))
            dismissAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A sheet recreated by the framework comes back through the no-argument constructor
        // without the companion's fields, so type is unset and the sheet closes at once.
        if (!::type.isInitialized) dismissAllowingStateLoss()
    }

    companion object {
        fun show(fm: FragmentManager, type: ContentType, targetId: String, source: String, awardState: AwardsState?) {
            AwardsConsumeSheet().also {
                it.type = type
                it.targetId = targetId
                it.source = source
                it.awardState = awardState
            }.show(fm, "AwardsConsumeSheet")
        }

        /** Gives an award to [target] (a user in the group [groupId]); the scene is tracked with the source. */
        fun open(
            fm: FragmentManager, target: AwardTarget, targetId: String, awardState: AwardsState?, groupId: String?,
            source: String, scene: String, user: BasicUser?,
        ) {
            AwardsConsumeSheet().also {
                it.type = target
                it.targetId = targetId
                // The tracked source joins scene and source, e.g. scene "chat" and source "card"
                // give "chat/card".
                it.source = "$scene/$source"
                it.awardState = awardState
                it.groupId = groupId
            }.show(fm, "AwardsConsumeSheet")
        }
    }
}

/** The supporters of a post or comment, most awards first. */
class AwardRankingSheet : BaseBottomSheetDialogFragment() {
    private lateinit var type: ContentType
    private var targetId = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = column().apply {
        addView(TextView(context).apply { setText(WordingR.string.supporters) })
        // The fetch waits for a view lifecycle owner and runs in its scope; a null owner, after
        // the view is destroyed, does nothing.
        viewLifecycleOwnerLiveData.observe(this@AwardRankingSheet) { owner ->
            owner?.lifecycleScope?.launch {
                val result = callApi(PostApi::class.java) { it.supporters(type.text, targetId) }
                if (result.error.handleError()) return@launch
                // One text row per supporter, in the order the server returns them.
                result.data.forEach { addView(TextView(context).apply { text = getString(WordingR.string.supporter_x_count, it.username, it.count) }) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!::type.isInitialized) dismissAllowingStateLoss()
    }

    companion object {
        fun show(fm: FragmentManager, type: ContentType, targetId: String, source: String) {
            AwardRankingSheet().also {
                it.type = type
                it.targetId = targetId
            }.show(fm, "AwardRankingSheet")
        }
    }
}
