/*
 * Shows one comment as a fixed header above a paged list of its replies, with a bottom input that
 * opens a reply sheet. onViewCreated sets up the header, the click listeners and the list, then
 * calls loadDetail and starts several collectors. These collectors fill the header from the source
 * comment state, show the total count, apply app-wide delete, update, award and block events, add
 * newly sent replies, and handle edits that are being resent. The header is a CustomViewAdapter
 * placed at index 0 of the concat adapter, so reply i of commentsAdapter sits at RecyclerView
 * position i + 1. Reply counts are kept in step in both this view model and the shared
 * CommentDetailViewModel.
 */
package pdb.app.profilebase.comment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.CustomViewAdapter
import pdb.app.base.wigets.StateLayout
import pdb.app.profilebase.BaseUserCommentFragment
import pdb.app.profilebase.R
import pdb.app.profilebase.databinding.FragmentCommentReplyDetailBinding
import pdb.app.profilebase.databinding.ViewCommentReplySourceContentBinding
import pdb.app.repo.common.VoteType
import unnamed.AwardEvent
import unnamed.CbpEventCenter
import unnamed.CommentDeletedEvent
import unnamed.CommentItem
import unnamed.CommentType
import unnamed.CommentUpdatedEvent
import unnamed.ItemChildClickListener
import unnamed.ListState
import unnamed.TimeFormatter
import unnamed.UserBlockedEvent
import unnamed.ViewBindingDelegate
import unnamed.applyBorder
import unnamed.bindAuthor
import unnamed.close
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.handleErrors
import unnamed.hasVoice
import unnamed.setupReadMore
import unnamed.toBasicCoverNameInfo
import unnamed.voteState
import pdb.app.base.R as BaseR
import pdb.app.common.R as CommonR
import pdb.app.wording.R as WordingR

class CommentReplyDetailFragment :
    BaseUserCommentFragment<AnalysisCommentDetailViewModel>(
        R.layout.fragment_comment_reply_detail,
        AnalysisCommentDetailViewModel::class.java
    ),
    View.OnClickListener,
    ItemChildClickListener {

    /**
     * Header view for the source comment. It is inflated without a parent so that the RecyclerView
     * can host its root through CustomViewAdapter.
     */
    private var sourceBinding: ViewCommentReplySourceContentBinding? = null

    /**
     * At most one input sheet is tracked at a time. Click handlers dismiss the current sheet
     * before opening a new one, the resend collector dismisses it on each emission, and
     * onDestroyView dismisses and clears it.
     */
    private var inputSheet: BlockingCommentInputSheet? = null
    /**
     * Holds only the replies. The source comment is not an item in this adapter; it is the header
     * added to the concat adapter.
     */
    private val commentsAdapter = CommentsAdapter(
        showMoreFunc = true
    )
    /**
     * These arguments are required. The `!!` throws on first access if a key is missing. Being
     * lazy, they are read on first use, after the arguments have been attached.
     */
    private val profileId: String by lazy { requireArguments().getString(PROFILE_ID)!! }
    private val commentId: String by lazy { requireArguments().getString(COMMENT_ID)!! }
    private val replyId: String by lazy { requireArguments().getString(REPLY_ID)!! }

    /**
     * The most recent source comment with data from sourceCommentState. It stays null until the
     * first such emission, so event checks that compare its id fail until then.
     */
    private var selectedComment: CommentItem? = null

    // Binds to the content view when the root view is wrapped in a StateLayout.
    private val binding: FragmentCommentReplyDetailBinding by ViewBindingDelegate { fragment: Fragment ->
        val rootView = fragment.requireView()
        if (rootView is StateLayout) {
            // contentView() may return null, in which case the binding falls back to the whole
            // root view.
            FragmentCommentReplyDetailBinding.bind(rootView.contentView() ?: fragment.requireView())
        } else {
            FragmentCommentReplyDetailBinding.bind(fragment.requireView())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // attachToParent is false and there is no parent because the RecyclerView adds this root
        // later; attaching it here would give the view two parents.
        val sourceBinding = ViewCommentReplySourceContentBinding.inflate(
            /* inflater = */ layoutInflater,
            /* parent = */ null,
            /* attachToParent = */ false
        )
        this.sourceBinding = sourceBinding

        val sourceCommentBinding = sourceBinding.commentReply

        // The header reuses the comment cell layout. The profile strip, reply summary, comment
        // count, votes and more-button are hidden. The avatar is set to 40dp and the content line
        // is indented 42dp to line up with it.
        sourceCommentBinding.ivMore.isVisible = false

        sourceCommentBinding.ivUserCover.updateLayoutParams {
            width = dpToPx(40, context)
            height = width
        }

        sourceCommentBinding.contentAlignLine.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            setMarginStart(dpToPx(42, requireContext()))
        }

        sourceCommentBinding.bgProfile.isVisible = false

        sourceCommentBinding.tvProfileName.isVisible = false
        sourceCommentBinding.tvProfileSubCat.isVisible = false

        sourceCommentBinding.ivProfileCover.isVisible = false
        sourceCommentBinding.ivProfileCatIcon.isVisible = false

        sourceCommentBinding.ivUserCover.applyBorder(-1)
        sourceCommentBinding.ivComment.isVisible = false

        sourceCommentBinding.summayReplyView.isVisible = false
        sourceCommentBinding.tvCommentCount.isVisible = false
        sourceCommentBinding.tvCommentContent.setupReadMore()
        sourceCommentBinding.votesView.isVisible = false
        sourceCommentBinding.tvCommentContent.setOnClickListener(this)

        // With the field not focusable, a tap reaches onClick and opens the reply sheet instead of
        // bringing up the keyboard in place.
        binding.bottomInput.etInput.isFocusable = false
        binding.bottomInput.etInput.setOnClickListener(this)
        binding.bottomInput.tvComment.setOnClickListener(this)

        // With no item animator, removeAt and notifyItemChanged redraw rows without change
        // animations.
        binding.recyclerView.itemAnimator = null
        binding.stateLayout.bindContent(binding.recyclerView, binding.bottomInput.root)

        // The title bar uses the "primaryColor" argument and falls back to gray_03 when it is
        // absent.
        binding.titleBar.setBackgroundColor(
            requireArguments().getInt("primaryColor", getColorCompat(BaseR.color.gray_03))
        )

        binding.titleBar.setClickListener(this)

        // awardId is optional and may be null when passed to loadDetail.
        val awardId = requireArguments().getString("awardId")
        viewModel.loadDetail(
            profileId,
            commentId,
            replyId,
            awardId
        )

        launch {
            viewModel.sourceCommentState().collect {
                // The state layout is updated on every emission, even one without data. The early
                // return below then leaves the header showing its last content.
                binding.stateLayout.setState(it.state())

                val source = it.data() as CommentItem? ?: return@collect
                selectedComment = source
                commentsAdapter.setSourceCommentId(source.id())
                sourceCommentBinding.awardView.state.value = source.awardSummary()
                requestManager.load(source.authorCoverUrl()).into(sourceCommentBinding.ivUserCover.getCover())
                sourceCommentBinding.ivUserCover.setHasVoice(source.author()?.hasVoice() == true)
                requestManager.load(source.profileCoverUrl()).into(sourceCommentBinding.ivProfileCover)
                requestManager.load(source.profileCatUrl()).into(sourceCommentBinding.ivProfileCatIcon)
                sourceCommentBinding.voteLabelsView.setLabels(source.voteLabels() ?: emptyList())
                sourceCommentBinding.tvUsername.setUsername(source.authorUsername(), source.author()?.roleBadges())
                sourceCommentBinding.tvProfileName.text = source.profileName()
                sourceCommentBinding.tvProfileSubCat.text = source.profileSubCatName()
                sourceCommentBinding.tvCommentContent.text = source.richContent()
                sourceCommentBinding.tvDeleted.isVisible = source.isDeleted()
                sourceCommentBinding.tvCommentContent.isVisible = !source.isDeleted()
                sourceCommentBinding.tvTime.text = TimeFormatter.format(requireContext(), source.timestamp())
                // The bottom hint is rebuilt on each emission, so it always names the current
                // source author.
                binding.bottomInput.etInput.hint = getString(
                    WordingR.string.reply_to_x,
                    source.authorUsername()
                )
                sourceCommentBinding.tvUserExtra.bindAuthor(source.author(), requestManager)
                sourceCommentBinding.tvUserExtra.setTextEmptyGone(source.authorExtra(requireContext()))
                sourceCommentBinding.votesView.setVotes(
                    source.voteUpCount(),
                    source.voteDownCount(),
                    source.voteState()
                )
                // The listener is set again on each emission, so it captures the latest source
                // author.
                sourceCommentBinding.ivUserCover.setOnClickListener {
                    Router.toUser(
                        userId = source.authorUserId()
                    )
                }
            }
        }

        launch {
            viewModel.totalCount().collect {
                // The total is written into the header view, not into the title bar.
                sourceBinding.tvTotal.text = getString(
                    WordingR.string.x_total,
                    it
                )
            }
        }

        launch {
            // When a delete event for this profile and comment has a negative position and its
            // deleted id equals the source id, the source itself was removed and the screen pops.
            // Otherwise, a reply is removed only if its parent is the source and the item at the
            // event position still has the deleted id. For example, position 3 with deletedId r9
            // removes item 3 only when its id is r9, and then both reply counts drop by one.
            CbpEventCenter.subscribe { event ->
                if (event is CommentDeletedEvent && event.profileId() == profileId && event.commentId() == commentId) {
                    if (event.getPosition() < 0 && event.deletedId() == selectedComment?.id()) {
                        parentFragmentManager.popBackStack()
                    } else if (selectedComment?.id() == event.parentId() && !event.parentId().isNullOrEmpty()) {
                        val removeItem = commentsAdapter.getItemOrNull(event.getPosition()) as? CommentItem
                        if (removeItem != null && removeItem.id() == event.deletedId()) {
                            commentsAdapter.removeAt(event.getPosition())
                            viewModel.changeReplyCount(-1)
                            obtainViewModel(CommentDetailViewModel::class.java, true).changeReplyCount(-1)
                        }
                    }
                } else if (event is CommentUpdatedEvent && event.getPosition() >= 0 &&
                    (commentsAdapter.getItemOrNull(event.getPosition()) as? CommentItem)?.id() == event.targetId()
                ) {
                    commentsAdapter.updateItem(event)
                } else if (event is AwardEvent && event.commentType() == CommentType.ANALYSIS_REPLY) {
                    commentsAdapter.updateAward(event)
                } else if (event is UserBlockedEvent) {
                    // Blocking the source author leaves the screen. The activity is finished when
                    // this fragment is hosted by CommentReplyDetailActivity; otherwise close() is
                    // called. Blocking anyone else only filters that user's replies out of the
                    // list.
                    if (selectedComment?.authorUserId() == event.userId()) {
                        if (activity is CommentReplyDetailActivity) {
                            activity?.finish()
                        } else {
                            close()
                        }
                    } else {
                        launch {
                            // The filter runs on Dispatchers.Default. setList runs after
                            // withContext returns to the launching context.
                            val remainingComments = withContext(Dispatchers.Default) {
                                commentsAdapter.items().filter {
                                    !(it is CommentItem && it.authorUserId() == event.userId())
                                }
                            }
                            commentsAdapter.setList(remainingComments)
                        }
                    }
                }
            }
        }

        launch {
            // Only non-null, successful results get through. A success with no comment stops the
            // sheet's loading state and leaves the sheet open.
            viewModel.newReplyResult().filterNotNull().filter { it.status().isSuccess() }.collect {
                val (index, parentIndex, comment) = it
                if (comment == null) {
                    inputSheet?.stopLoading()
                } else {
                    inputSheet?.dismissSheet()
                    // addData appends, so the new reply becomes the last item of commentsAdapter.
                    commentsAdapter.addData(listOf(comment))
                    obtainViewModel(CommentDetailViewModel::class.java, true).changeReplyCount(1)
                    viewModel.changeReplyCount(1)
                    // Position 0 holds the source header, so the new reply, last in commentsAdapter,
                    // is at its item count.
                    scrollToPosition(commentsAdapter.itemCount)
                }
            }
        }

        launch {
            // Every emission dismisses the sheet. Null and LOADING states end there.
            viewModel.resendState().onEach { resend ->
                if (!isActive) {
                    return@onEach
                }
                inputSheet?.dismissSheet()
                if (resend != null && resend.loadState() != ListState.LOADING) {
                    val editedComment = resend.comment()
                    val index = resend.index()
                    if (resend.loadState() == ListState.SUCCESS) {
                        // A negative position marks the source header, which is edited by setting
                        // its text directly. Any other position refreshes that reply row by index.
                        if (resend.getPosition() < 0) {
                            sourceCommentBinding.tvCommentContent.text = editedComment.content()
                        } else {
                            commentsAdapter.notifyItemChanged(index)
                        }
                        // The successful resend result is posted through CbpEventCenter for its
                        // subscribers.
                        CbpEventCenter.post(resend)
                    } else {
                        // ERROR reopens the sheet with the failed content so the user can retry;
                        // NONE opens it to edit.
                        inputSheet = BlockingCommentInputSheet.newInstance(
                            sendInfo = SendInfo(
                                profileId = editedComment.profileId() ?: profileId,
                                commentId = commentId,
                                replyId = editedComment.id(),
                                restoreContent = editedComment.content(),
                                showReplyHint = true,
                                topParentCommentId = selectedComment?.id(),
                                needReplyRoot = true,
                                functionList = editedComment.functionList()
                            )
                        ).showWithHint(
                            hint = getString(
                                WordingR.string.reply_to_x,
                                editedComment.authorUsername()
                            ),
                            fm = parentFragmentManager,
                            onResult = {
                                val content = requireNotNull(it.result().text())
                                viewModel.resend(
                                    editedComment,
                                    content,
                                    index
                                )
                            }
                        )
                    }
                }
            }.handleErrors().collect()
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The replies come from viewModel.repliesFlow through withLoadState, which is tied to the
        // fragment lifecycle. The state block does nothing.
        val concatAdapter = commentsAdapter.withLoadState(
            lifecycle,
            block = { _, _ -> },
            flow = { viewModel.repliesFlow() }
        )
        // The header is inserted at index 0, before the replies and any load-state adapters that
        // withLoadState returns.
        concatAdapter.addAdapter(
            0,
            CustomViewAdapter(
                getItemView = {
                    sourceBinding.root
                }
            )
        )
        binding.recyclerView.adapter = concatAdapter

        commentsAdapter.setOnItemChildClickListener(this)
    }

    /**
     * Positions here are taken from commentsAdapter, not from the concat adapter, so the header is
     * not counted in them.
     */
    override fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        if (adapter is CommentsAdapter) {
            val comment = commentsAdapter.getItem(position) as? CommentItem ?: return
            when (view.id) {
                R.id.layoutCommentCell,
                R.id.tvCommentContent -> {
                    // Tapping a reply opens a sheet that replies to that reply. It restores any
                    // saved draft for it and passes the source id as topParentCommentId.
                    inputSheet?.dismissSheet()
                    inputSheet = BlockingCommentInputSheet.newInstance(
                        sendInfo = SendInfo(
                            profileId = profileId,
                            commentId = commentId,
                            replyId = comment.id(),
                            restoreContent = viewModel.draft(comment.id()),
                            showReplyHint = true,
                            topParentCommentId = selectedComment?.id()
                        ),
                        onSend = {
                            viewModel.sendReply(
                                comment.id(),
                                it
                            )
                        }
                    ).showWithHint(
                        hint = getString(
                            WordingR.string.reply_to_x,
                            comment.authorUsername()
                        ),
                        fm = parentFragmentManager,
                        onResult = {
                            viewModel.handleSendResult(it)
                        }
                    )
                }

                // Passing forDetail = true, with the reply's adapter position, tells showMoreSheet
                // the comment is shown in this detail view.
                R.id.ivMore ->
                    viewModel.showMoreSheet(
                        fm = childFragmentManager,
                        comment = comment,
                        contentView = view,
                        position = position,
                        forDetail = true
                    )

                R.id.ivVote,
                R.id.tvVoteCount -> {
                    val comment =
                        adapter.getItem(position) as? CommentItem ?: return
                    // The upvote acts as a toggle: an existing upvote is cancelled, otherwise vote
                    // is called. The comment is fetched again from the adapter passed in, at the
                    // same position.
                    when {
                        comment.isVoteUp() ->
                            viewModel.cancelVote(
                                profileId = profileId,
                                commentId = commentId,
                                replyId = comment.id(),
                                index = position,
                                voteType = VoteType.up()
                            )

                        else ->
                            viewModel.vote(
                                profileId = profileId,
                                commentId = commentId,
                                replyId = comment.id(),
                                index = position
                            )
                    }
                }

                CommonR.id.ivDownVote,
                CommonR.id.tvDownVoteCount -> {
                    val comment =
                        adapter.getItem(position) as? CommentItem ?: return

                    // The downvote mirrors the upvote: an existing downvote is cancelled,
                    // otherwise castVote is called with a down vote type.
                    when {
                        comment.isVoteDown() ->
                            viewModel.cancelVote(
                                profileId = profileId,
                                commentId = commentId,
                                replyId = comment.id(),
                                index = position,
                                voteType = VoteType.down()
                            )

                        else ->
                            viewModel.castVote(
                                profileId = profileId,
                                commentId = commentId,
                                replyId = comment.id(),
                                index = position,
                                voteType = VoteType.down()
                            )
                    }
                }
            }
        }
    }

    companion object {
        private const val PROFILE_ID = "profileId"
        /**
         * The comment id is stored under the argument key "id", not "commentId".
         */
        private const val COMMENT_ID = "id"
        private const val REPLY_ID = "replyId"
    }

    override fun onClick(v: View?) {
        // These taps reply to the source comment, read from the view model's current state.
        // Nothing happens if the source comment has not loaded yet. Unlike a reply to a reply, the
        // sheet gets coverNameInfo instead of topParentCommentId.
        when (v?.id) {
            R.id.tvCommentContent,
            BaseR.id.etInput,
            R.id.bottomInput,
            R.id.tvComment -> {
                val comment = (viewModel.sourceCommentState().value.data() as CommentItem?) ?: return
                inputSheet?.dismissSheet()
                inputSheet = BlockingCommentInputSheet.newInstance(
                    sendInfo = SendInfo(
                        profileId = profileId,
                        commentId = commentId,
                        replyId = comment.id(),
                        restoreContent = viewModel.draft(comment.id()),
                        showReplyHint = true,
                        coverNameInfo = comment.toBasicCoverNameInfo()
                    ),
                    onSend = {
                        viewModel.sendReply(
                            comment.id(),
                            it
                        )
                    }
                ).showWithHint(
                    hint = getString(
                        WordingR.string.reply_to_x,
                        comment.authorUsername()
                    ),
                    fm = parentFragmentManager,
                    onResult = {
                        viewModel.handleSendResult(it)
                    }
                )
            }

            R.id.ivCommentMore -> {
                val comment = (viewModel.sourceCommentState().value.data() as CommentItem?) ?: return
                viewModel.showMoreSheet(
                    fm = childFragmentManager,
                    comment = comment,
                    contentView = v,
                    position = -1
                )
            }

            BaseR.id.nav_back -> parentFragmentManager.popBackStack()
        }
    }

    /**
     * The sheet is dismissed here so it does not stay on screen after the view it belongs to is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        inputSheet?.dismissSheet()
        inputSheet = null
    }

    /**
     * Scrolls at once, then again in a posted runnable. The posted scroll runs after work already
     * queued on the view, which can include the layout that places a newly added item.
     */
    private fun scrollToPosition(index: Int) {
        (binding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
        binding.recyclerView.post {
            scrollWithOffset(index, 0)
        }
    }

    private fun scrollWithOffset(position: Int, offset: Int) {
        // If the fragment is detached and context is null, the posted scroll is skipped.
        context?.let {
            (binding.recyclerView.layoutManager as LinearLayoutManager).apply {
                scrollToPositionWithOffset(position, offset)
            }
        }
    }
}
