/*
 * Shows one post as a header row above a paged list of its comments, and handles every action on
 * the post and on each comment: voting, replying, following the author, awards, translation,
 * sharing, saving to collections and saving images. onViewCreated wires it all up. It builds the
 * header view, asks the view model to load the post, and stacks three adapters in order: the
 * header, the comments paging adapter, and a status row. It then collects view-model flows and
 * EventBus events to keep the header and comment rows current. Clicks from the header, top bar and
 * bottom bar arrive at onClick, and clicks inside comment rows arrive at onItemChildClick. Both
 * read the latest post from postState and the board id from the view model, so most actions do
 * nothing until a post and a board id are known.
 */
package pdb.app.profilebase.post

import android.Manifest
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import lab.dooze.translator.TranslatorSheet
import pdb.app.base.R as BaseR
import pdb.app.base.common.FilterItem
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showError
import pdb.app.base.toast.showSuccess
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BottomAction
import pdb.app.base.ui.CustomViewAdapter
import pdb.app.base.ui.StateAdapter
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.common.R as CommonR
import pdb.app.common.collections.PickCollectionArgs
import pdb.app.common.collections.PickCollectionFolderSheet
import pdb.app.common.track.Track
import pdb.app.fundation.award.AwardRankingSheet
import pdb.app.fundation.award.AwardsConsumeSheet
import pdb.app.profilebase.BaseUserCommentFragment
import pdb.app.profilebase.R
import pdb.app.profilebase.comment.BlockingCommentInputSheet
import pdb.app.profilebase.comment.CommentsAdapter
import pdb.app.profilebase.comment.SendInfo
import pdb.app.profilebase.databinding.FragmentPostCommentsDetailBinding
import pdb.app.profilebase.databinding.ViewPsotCommentSourceContentBinding
import pdb.app.profilebase.databinding.ViewTopBarCoverInfoBinding
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.repo.ai.AIFriendAPIModel
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.PostItem
import pdb.app.repo.post.PostImage
import pdb.app.wording.R as WordingR
import unnamed.AdsConfig
import unnamed.AppLog
import unnamed.AwardChangedEvent
import unnamed.BoardJoinEvent
import unnamed.BoardReplyChecks
import unnamed.CommentChangedEvent
import unnamed.CommentUpdatedEvent
import unnamed.ContentType
import unnamed.EventBus
import unnamed.FollowStateEvent
import unnamed.FragmentViewBinding
import unnamed.INativeAdView
import unnamed.ListViewState
import unnamed.OnItemChildClickListener
import unnamed.PostEditedEvent
import unnamed.ShareLinks
import unnamed.StoragePermission
import unnamed.UserBlockedEvent
import unnamed.UserItemPost
import unnamed.appLanguage
import unnamed.applyPressedAlpha
import unnamed.bindAudio
import unnamed.bindLifecycle
import unnamed.buildContent
import unnamed.catchErrors
import unnamed.childAtOrNull
import unnamed.contentNeedToTranslate
import unnamed.doOnDestroy
import unnamed.dpToPx
import unnamed.enableSpannableLinkClick
import unnamed.findImageFile
import unnamed.loadImageFile
import unnamed.pushFragment
import unnamed.removeFromParent
import unnamed.resolveColor
import unnamed.saveToAlbum
import unnamed.setRoundRadius
import unnamed.setTextOrGone
import unnamed.themeColor
import unnamed.toEmptyState
import unnamed.toSortParam
import unnamed.trackEvent
import unnamed.withArgs

/**
 * The fragment registers itself as the click listener for its own views and as the child-click
 * listener of the comments adapter. That is why the two dispatch methods below switch on view ids.
 */
class PostCommentDetailFragment : BaseUserCommentFragment<PostCommentDetailViewModel>(
    R.layout.fragment_post_comments_detail,
    PostCommentDetailViewModel::class.java,
    true
), View.OnClickListener, OnItemChildClickListener {
    /**
     * Bound to the fragment's current view on access, so it may only be used between onViewCreated
     * and onDestroyView.
     */
    val binding: FragmentPostCommentsDetailBinding by FragmentViewBinding { fragment: Fragment ->
        FragmentPostCommentsDetailBinding.bind(fragment.requireView())
    }

    /**
     * Header view for the post, inflated in onViewCreated without a parent and handed to the list
     * as its first row. As a lateinit, any read before onViewCreated throws.
     */
    private lateinit var sourceBinding: ViewPsotCommentSourceContentBinding
    /**
     * The input sheet that is open, if any. Each new reply or comment sheet closes the previous
     * one first, and onDestroyView closes and clears it.
     */
    private var commentInputSheet: BlockingCommentInputSheet? = null
    /**
     * Created with the fragment rather than the view, so the same adapter instance is reused if
     * the view is recreated.
     */
    private val commentsAdapter = CommentsAdapter(isPostComment = true)
    /**
     * Read from the arguments on first use; the !! throws if the "postId" argument is absent.
     */
    private val postId: String by lazy { requireArguments().getString("postId")!! }
    /**
     * registerForActivityResult has to run while the fragment is being created, so the launcher is
     * built as a property. Its callback saves once every permission asked for is granted.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // An empty result map also passes this check, because all on an empty collection
            // returns true.
            if (it.values.all { granted -> granted }) saveImageToAlbum()
            // Called after every permission result, granted or not.
            StoragePermission.onPermissionResult()
        }
    /**
     * The image chosen by the last long press on the images pager. saveImageToAlbum reads it, and
     * it is not cleared after saving.
     */
    private var previewImage: PostImage? = null

    /**
     * Re-read from the view model on every access rather than cached. While it is null, every
     * handler that needs a board id returns early.
     */
    val boardId: String?
        get() = viewModel.currentBoardId()

    /**
     * Dispatches on the clicked view's id; a null view or an unknown id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            BaseR.id.nav_back -> {
                requireActivity().finish()
            }

            // Tapping the top-bar cover info opens the post author's profile.
            R.id.layoutCoverInfo -> {
                val post = currentPost() ?: return
                Router.toUser(post.authorUserId())
            }

            // Opens the sheet for a new top-level comment. It requires, in this order, a loaded
            // post, a known board, and a pass from BoardReplyChecks.canReply, and only then closes
            // any sheet already open. The draft is stored under postId, so text typed earlier for
            // this post is restored.
            R.id.tvCommentContent, R.id.sourceMakeCommentLayout, R.id.tvComment -> {
                if (currentPost() == null) return
                val board = viewModel.board() ?: return
                if (!BoardReplyChecks.canReply(board, requireContext(), "join_to_reply")) return
                commentInputSheet?.close()
                // Any exception thrown while building or showing the sheet is caught and dropped.
                // The return inside leaves onClick when the board id is missing.
                runCatching {
                    val boardId = boardId ?: return
                    val sheet = BlockingCommentInputSheet.newInstance(
                        SendInfo(boardId, postId, restoreContent = viewModel.draft(postId)),
                        true,
                        board.canPostAudio
                    ) { text ->
                        viewModel.saveDraft(postId, text)
                    }
                    // No position is passed with the send result here, which marks it as a comment
                    // on the post itself rather than a reply to a row.
                    commentInputSheet = sheet.showWithTitle(
                        getString(WordingR.string.add_a_comment),
                        parentFragmentManager
                    ) { sendResult ->
                        viewModel.onCommentSent(sendResult)
                    }
                }
            }

            // The translation sheet receives the post text under the "content" argument key.
            R.id.tvTranslateViaGoogle -> {
                val post = currentPost() ?: return
                TranslatorSheet().apply {
                    arguments = Bundle().apply {
                        putString("content", post.contentNeedToTranslate())
                    }
                }.show(parentFragmentManager, "TranslatorSheet")
            }

            R.id.bgProfile -> {
                val boardId = boardId ?: return
                Router.toBoard(boardId)
            }

            BaseR.id.appTopBarMore -> {
                onMoreClick(v)
            }

            BaseR.id.appTopBarFollowUser -> {
                onFollowClick(v)
            }

            // The vote icon and the count beside it share one handler.
            R.id.ivVote, R.id.tvVoteCount -> {
                onVoteClick()
            }

            CommonR.id.ivDownVote, CommonR.id.tvDownVoteCount -> {
                onDownVoteClick()
            }

            // Only a PostItem carries a board to open from the quote.
            R.id.quoteBoard -> {
                val post = currentPost() as? PostItem ?: return
                Router.toBoard(post.boardId())
            }

            // Opens the collection picker for the current user with this post as a POST item. The
            // save is tracked only for a PostItem, and a missing board name is sent as an empty
            // string.
            R.id.ivSave -> {
                val post = currentPost() ?: return
                PickCollectionFolderSheet.show(
                    parentFragmentManager,
                    PickCollectionArgs(userViewModel().currentUserId(), ContentType.POST.text, post.id())
                )
                (post as? PostItem)?.let {
                    Track.trackSaveToCollection(it.boardId(), it.boardName() ?: "")
                }
            }

            // The share link is built from the post's own post and board ids, so it needs a
            // PostItem.
            R.id.ivShare -> {
                val post = currentPost() as? PostItem ?: return
                ShareToSheet.show(
                    parentFragmentManager,
                    "",
                    ShareLinks.postLink(post.postId(), post.boardId()),
                    "Post"
                )
            }

            else -> return
        }
    }

    /**
     * Latest post held by the view model, or null while nothing has loaded.
     */
    private fun currentPost(): UserItemPost? = viewModel.postState().value?.post()

    /**
     * Toggles the up-vote on the post. If the post is already up-voted the vote is cancelled;
     * otherwise an up-vote is sent and tracked. A null comment id and position -1 address the post
     * itself, whereas onVoteItemClick passes a comment id and a row position.
     */
    private fun onVoteClick() {
        val post = currentPost() ?: return
        if (post.isVoteUp()) {
            val boardId = boardId ?: return
            viewModel.cancelVote(boardId, postId, null, -1, VoteType.up())
            return
        }
        val boardId = boardId ?: return
        viewModel.vote(boardId, postId, null, -1)
        (post as? PostItem)?.let {
            Track.trackUpVote(it.boardId(), it.boardName() ?: "")
        }
    }

    /**
     * Mirrors onVoteClick for down-votes: cancel if already down-voted, otherwise send a down-vote
     * and track it, always with null comment id and position -1.
     */
    private fun onDownVoteClick() {
        val post = currentPost() ?: return
        if (post.isVoteDown()) {
            val boardId = boardId ?: return
            viewModel.cancelVote(boardId, postId, null, -1, VoteType.down())
            return
        }
        val boardId = boardId ?: return
        viewModel.vote(boardId, postId, null, -1, VoteType.down())
        (post as? PostItem)?.let {
            Track.trackDownVote(it.boardId(), it.boardName() ?: "")
        }
    }

    /**
     * If the author is already followed, the unfollow runs in a coroutine while the view shows
     * loading. invokeOnCompletion clears the loading state whether the job finished, failed or was
     * cancelled. Otherwise a follow is sent for the current user. The track call runs in both
     * branches.
     */
    private fun onFollowClick(v: View?) {
        val author = currentPost()?.author() ?: return
        // Only the UserFollowStateView created in onViewCreated carries this id, so the cast holds
        // for clicks routed here.
        val followView = v as UserFollowStateView
        if (followView.isFollowing()) {
            bindLifecycle(v, lifecycle)
            launch {
                followView.setLoading(true)
                viewModel.unfollowUser(author)
            }.invokeOnCompletion {
                followView.setLoading(false)
            }
        } else {
            viewModel.followUser(userViewModel().currentUserId(), author)
        }
        Track.trackFollowUser(author.id)
    }

    /**
     * The last argument is the post's current pin state only when the post is a PostItem that can
     * be pinned; otherwise it is null. For example, a pinnable PostItem that is pinned passes
     * true, and any other post type passes null.
     */
    private fun onMoreClick(v: View?) {
        val post = currentPost() ?: return
        val board = viewModel.board()
        val pinned: Boolean = post.isPin()
        val pinnable = post as? PostItem
        viewModel.showMoreActions(
            parentFragmentManager,
            post,
            v,
            -1,
            false,
            board,
            false,
            if (pinnable != null && pinnable.canPin()) pinned else null
        )
    }

    private fun updateFollowState(view: UserFollowStateView, state: String, relation: String) {
        view.setFollowState(state, relation)
    }

    /**
     * The sheet is closed before the view is torn down, so a sheet opened from this view does not
     * stay on screen after it.
     */
    override fun onDestroyView() {
        commentInputSheet?.close()
        commentInputSheet = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // No parent is given here; the view is attached later as the first row of the list through
        // CustomViewAdapter.
        val sourceBinding = ViewPsotCommentSourceContentBinding.inflate(layoutInflater, null, false)
        this.sourceBinding = sourceBinding
        // The author row of the reused post cell is hidden and the top padding removed, and the
        // cell's body text no longer expands on tap.
        sourceBinding.postItem.apply {
            ivMore.isVisible = false
            tvUsername.isVisible = false
            tvUserExtra.isVisible = false
            ivUserCover.isVisible = false
            root.setPadding(root.paddingLeft, 0, root.paddingRight, root.paddingBottom)
            tvFeedTitle.textSize = 17f
            tvCommentContent.setEnableExpand(false)
            tvCommentContent.enableSpannableLinkClick()
            setRoundRadius(ivQuoteBoardCover, 2)
            tvFeedTitle.enableSpannableLinkClick()
            // Shown only when the app language code differs from English, compared ignoring case,
            // so "en" or "EN" hides it.
            tvTranslateViaGoogle.isVisible =
                !appLanguage().equals(Locale.ENGLISH.language, ignoreCase = true)
            tvTranslateViaGoogle.setOnClickListener(this@PostCommentDetailFragment)
            tvCommentContent.setOnClickListener(this@PostCommentDetailFragment)
            // The pager's top is detached from the view above it and pinned to the parent's top
            // with no margin, since the views above it in this header are hidden.
            imagesPager.run {
                val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.topMargin = 0
                this.layoutParams = layoutParams
            }

            root.run {
                val margin = layoutParams as ViewGroup.MarginLayoutParams
                margin.topMargin = 0
                layoutParams = margin
            }

            // A long press remembers the image and opens the save/share sheet, whose save action
            // uses that remembered image.
            imagesPager.setOnLongPressed { image ->
                onImageLongPressed(image)
            }
            imagesPager.setupListener(viewLifecycleOwner)
        }

        sourceBinding.awardView.setOnAwardClick {
            onAwardClick(sourceBinding)
        }

        sourceBinding.awardView.setOnSupporterClick {
            onAwardRankingClick()
        }

        launch {
            // collectLatest drops an award update still being applied when a newer one arrives.
            viewModel.awardState().collectLatest {
                sourceBinding.awardView.setAwards(it)
            }
        }

        // With no item animator, in-place updates from events and votes redraw without change
        // animations.
        binding.recyclerView.itemAnimator = null

        // requireNotNull throws if the top bar has no content view at this point.
        val topBarBinding = ViewTopBarCoverInfoBinding.bind(requireNotNull(binding.appTopBar.contentView))
        topBarBinding.coverView.setRadius(12)

        sourceBinding.sourceMakeCommentLayout.setOnClickListener(this)
        applyPressedAlpha(sourceBinding.ivMyCover)
        applyPressedAlpha(sourceBinding.tvMakeCommentHolder)

        // Null users are skipped, so the avatar keeps its last value while no user is signed in.
        launch {
            userViewModel().currentUser().filterNotNull().collect { user ->
                sourceBinding.ivMyCover.loadAvatar(user)
            }
        }

        binding.appTopBar.setTintColor(themeColor(BaseR.color.gray_01))
        binding.appTopBar.addMenuIcon(
            BaseR.id.appTopBarMore,
            BaseR.drawable.ic_more,
            themeColor(BaseR.color.gray_01)
        )
        // Created in code and given the follow id so onClick can route its clicks. It starts in
        // the "none"/"blocked" state until a post is bound, and the post collector hides it when
        // the post has no author.
        val followView = UserFollowStateView(requireContext())
        followView.id = BaseR.id.appTopBarFollowUser
        binding.appTopBar.addEndView(followView, dpToPx(28, requireContext()))
        followView.setFollowingShowChat(true)
        followView.setFollowState("none", "blocked")
        binding.appTopBar.refreshLayout()
        binding.bottomBar.setClickListener(this)
        topBarBinding.root.setOnClickListener(this)

        // One sort menu with option ids 0, 1 and 5. The chosen id goes through toSortParam to the
        // view model, and the adapter's list is then reset so the comments follow the new order.
        sourceBinding.sortBar.sortFilterView.run {
            val defaultTitle = getString(WordingR.string.common_default)
            val defaultOption = getString(WordingR.string.common_default)
            val newOption = getString(WordingR.string.common_new)
            val oldOption = getString(WordingR.string.common_old)

            setFilters(
                listOf(
                    FilterItem(
                        text = defaultTitle,
                        id = 0,
                        options = listOf(
                            FilterItem(text = defaultOption, id = 0),
                            FilterItem(text = newOption, id = 1),
                            FilterItem(text = oldOption, id = 5),
                        ),
                        icon = BaseR.drawable.ic_sort_filter,
                        type = 1,
                        selectedIndex = 0,
                        iconColorNormal = resolveColor(requireContext(), BaseR.color.gray_03),
                        iconColorPress = resolveColor(requireContext(), BaseR.color.bg_03)
                    )
                )
            )
            setOnSortFilterClick { option ->
                viewModel.setSort(toSortParam(option.id()))
                commentsAdapter.resetList()
            }
        }

        binding.appTopBar.setClickListener(this)

        binding.stateLayout.run {
            bindContent(binding.recyclerView, binding.bottomBar)
            // Retrying from the error state reloads comments using the board id as currently
            // known.
            setOnErrorRetryClick {
                viewModel.reloadComments(boardId, postId)
            }
        }

        // A second view model obtained with the true flag is bound to the main one. Comment
        // updates it emits are applied to the adapter further below.
        val shareViewModel: SharePostCommentViewModel =
            obtainViewModel(SharePostCommentViewModel::class.java, true)
        viewModel.bindShareViewModel(shareViewModel)
        // The board id argument may be null; besides the load, it decides whether the quoted board
        // is shown.
        val argBoardId = requireArguments().getString("boardId")
        val awardId = requireArguments().getString("awardId")
        viewModel.load(argBoardId, postId, awardId)

        val showQuoteBoard = requireArguments().getBoolean("showQuoteBoard", true)

        if (showQuoteBoard) {
            sourceBinding.postItem.quoteBoard.setOnClickListener(this)
        }

        // The status row is 60% of the screen height and its first child 30%. On a 2000 px tall
        // screen that is a 1200 px row around a 600 px placeholder. Its retry reloads comments and
        // resets the list.
        val heightInPx = (resources.displayMetrics.heightPixels * 0.6).toInt()
        val statusAdapter = StateAdapter(
            heightInPx,
            R.layout.view_post_comment_empty,
            { emptyView ->
                childAtOrNull(emptyView as ViewGroup, 0)?.updateLayoutParams<ViewGroup.LayoutParams> {
                    height = (resources.displayMetrics.heightPixels * 0.3).toInt()
                }
            },
            {
                viewModel.reloadComments(boardId, postId)
                commentsAdapter.resetList()
            }
        )

        // True only when a non-empty "tag" argument was passed. It is cleared the first time a
        // load reports at least one comment, so the jump to the comments happens once.
        var scrollToComment = !requireArguments().getString("tag").isNullOrEmpty()
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // onRefresh hides the status row. onLoadStateChanged shows an empty or error placeholder
        // only when there are no comments and loading has finished. Zero comments while loading,
        // or any comments at all, hide it.
        val mainAdapter = commentsAdapter.buildConcatAdapter(
            lifecycle,
            onRefresh = {
                statusAdapter.setState(ListViewState.NONE)
            },
            onLoadStateChanged = { count, state ->
                if (scrollToComment && count > 0) {
                    scrollToComment = false
                    scrollToTopOfList()
                }
                if (count <= 0) {
                    if (state.viewState() != ListViewState.LOADING) {
                        statusAdapter.setState(toEmptyState(state.viewState()))
                    } else {
                        statusAdapter.setState(ListViewState.NONE)
                    }
                } else {
                    statusAdapter.setState(ListViewState.NONE)
                }
            },
            pagingFlow = {
                viewModel.pagingFlow()
            }
        )

        // The header is inserted at index 0 and the status row appended last. This keeps the post
        // at position 0 and the first comment at position 1, which scrollToTopOfList depends on.
        mainAdapter.addAdapter(
            0,
            CustomViewAdapter {
                sourceBinding.root
            }
        )

        mainAdapter.addAdapter(statusAdapter)
        binding.recyclerView.adapter = mainAdapter
        commentsAdapter.setOnItemChildClickListener(this)

        // Ads are loaded only when enabled, and the loader is destroyed with the view.
        if (AdsConfig.isEnabled()) {
            val adLoader = NativeAdLoader(requireContext())
            doOnDestroy(viewLifecycleOwner.lifecycle) {
                adLoader.destroy()
            }

            launch {
                // Each loaded ad replaces any ad view already in the container, so at most one
                // INativeAdView stays attached after each load.
                adLoader.load { adView ->
                    sourceBinding.adsView.isVisible = true
                    for (child in sourceBinding.adsView.children.filter { it is INativeAdView }) {
                        removeFromParent(child)
                    }
                    val params = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    params.topMargin = dpToPx(8, context)
                    sourceBinding.adsView.addView(adView, params)
                }
            }

            // Ad views still attached when the view is destroyed are destroyed and detached.
            doOnDestroy(viewLifecycleOwner.lifecycle) {
                for (child in sourceBinding.adsView.children.filter { it is INativeAdView }) {
                    (child as INativeAdView).destroy()
                    removeFromParent(child)
                }
            }
        }

        // The quote-board visibility is decided only for the first post that arrives. It shows
        // when showQuoteBoard is set and no board id argument was given. A screen opened with a
        // "boardId" argument therefore never shows it.
        var firstBind = true
        launch {
            viewModel.postState().filterNotNull().collect { state ->
                val post = state.post() ?: return@collect
                if (firstBind) {
                    firstBind = false
                    sourceBinding.postItem.quoteBoard.isVisible = showQuoteBoard && argBoardId.isNullOrEmpty()
                }
                // The top bar's cover info stays hidden until a post is available.
                topBarBinding.root.isVisible = true
                followView.isVisible = post.author() != null
                bindPost(sourceBinding, topBarBinding, binding.bottomBar, followView, post)
            }
        }

        launch {
            // After each comment is sent, the list scrolls to the first comment.
            viewModel.commentSent().collect {
                scrollToTopOfList()
            }
        }

        launch {
            // A single subscriber handles every event type. Events tied to a post are filtered
            // against the current board id and postId, and the board id is re-read from the view
            // model for each event.
            EventBus.subscribe { event ->
                if (event is CommentChangedEvent && event.boardId() == boardId && event.postId() == postId) {
                    if (event.getPosition() < 0) {
                        if (!event.commentId().isNullOrEmpty()) {
                            commentsAdapter.insertComment(event)
                        } else {
                            activity?.finish()
                        }
                    } else {
                        val item = commentsAdapter.itemAt(event.getPosition()) as? UserItemPost
                        if (item != null && item.id() == event.commentId()) {
                            commentsAdapter.removeAt(event.getPosition())
                            viewModel.changeCommentCount(-1)
                        }
                    }
                } else if (event is PostEditedEvent && event.boardId() == boardId && event.postId() == postId) {
                    setTextOrGone(sourceBinding.postItem.tvFeedTitle, event.title())
                    sourceBinding.postItem.tvCommentContent.text =
                        UserItemPost.buildContent(event.content(), event.mentions(), tags = event.tags())
                    sourceBinding.postItem.imagesPager.setImages(event.images())
                    val audio = event.audios()?.firstOrNull()
                    bindAudio(audio, sourceBinding.postItem.postAudioView)
                    (currentPost() as? PostItem)?.updateTitleContent(event)
                } else if (event is BoardJoinEvent && event.boardId() == boardId) {
                    // Updates the join state on the board object the view model holds.
                    viewModel.board()?.updateJoinState(event.joined())
                } else {
                    // For the post's author, the follow view takes the new state with relation
                    // "none", and handling of this event ends here.
                    if (event is FollowStateEvent && event.userId() == currentPost()?.authorUserId()) {
                        updateFollowState(followView, event.followState(), "none")
                        return@subscribe
                    }
                    // An update with no post id applies to whichever post is shown.
                    if (event is CommentUpdatedEvent && (event.postId() == null || event.postId() == postId)) {
                        commentsAdapter.updateItem(event)
                        return@subscribe
                    }
                    // Only award changes on post replies reach the comment rows. Blocking the
                    // post's author closes the screen; any other block is passed to the view model
                    // in its own coroutine.
                    if (event is AwardChangedEvent && event.targetType() == ContentType.POST_REPLY) {
                        commentsAdapter.updateAward(event)
                    } else if (event is UserBlockedEvent) {
                        if (currentPost()?.authorUserId() == event.userId()) {
                            activity?.finish()
                        } else {
                            launch {
                                viewModel.onUserBlocked(event)
                            }
                        }
                    }
                }
            }
        }

        launch {
            // Only true highlight values trigger the scroll; null and false are skipped.
            viewModel.highlightState().filterNotNull()
                .filter { it }
                .onEach { scrollToTopOfList() }
                .catchErrors()
                .collect()
        }

        launch {
            shareViewModel.commentUpdates().collect {
                commentsAdapter.updateItem(it)
            }
        }
    }

    /**
     * Clicks from any adapter other than CommentsAdapter are ignored. The row is read from the
     * commentsAdapter field, and rows that are not UserItemPost are skipped.
     */
    override fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        if (adapter !is CommentsAdapter) return

        val commentItem = commentsAdapter.getItem(position) as? UserItemPost ?: return

        when (view.id) {
            // Opens a reply to the tapped comment. Unlike the post flow, any open sheet is closed
            // before the board checks, even if they then fail. The draft is keyed by the comment
            // id, and the send result carries the row position.
            R.id.layoutCommentCell,
            R.id.tvCommentContent -> {
                commentInputSheet?.close()
                val board = viewModel.board() ?: return
                if (!BoardReplyChecks.canReply(board, requireContext(), "join_to_reply")) return
                val boardId = boardId ?: return
                val sheet = BlockingCommentInputSheet.newInstance(
                    SendInfo(boardId, postId, commentItem.id(), viewModel.draft(commentItem.id())),
                    true,
                    board.canPostAudio
                ) { text ->
                    viewModel.saveDraft(commentItem.id(), text)
                }
                commentInputSheet = sheet.showWithTitle(
                    getString(WordingR.string.reply_to_x, commentItem.authorUsername()),
                    parentFragmentManager
                ) { sendResult ->
                    viewModel.onCommentSent(sendResult, position)
                }
            }

            // Stores the comment as the reply target in the view model, then opens the reply
            // screen with a copy of this screen's arguments. The board id is added only if the
            // original argument was empty, and the comment id goes in as "replyId".
            R.id.summayReplyView -> {
                viewModel.setReplyTarget(commentItem)
                requireActivity().pushFragment(
                    PostCommentReplyDetailFragment().withArgs {
                        putAll(requireArguments())
                        if (requireArguments().getString("boardId").isNullOrEmpty()) {
                            putString("boardId", boardId)
                        }
                        putString("replyId", commentItem.id())
                    },
                    source = this
                )
            }

            // Passes the adapter's pin state and marks the item as a comment.
            R.id.ivMore -> {
                viewModel.showMoreActions(
                    fm = parentFragmentManager,
                    item = commentItem,
                    view = view,
                    position = position,
                    board = viewModel.board(),
                    highLight = false,
                    pin = commentsAdapter.pinState(),
                    aiFriendModel = obtainViewModel(AIFriendAPIModel::class.java),
                    isComment = true
                )
            }

            else -> {
                // Any other id goes to the vote handler, which ignores ids that are not vote
                // views.
                onVoteItemClick(adapter, view.id, position)
            }
        }
    }

    /**
     * Toggles votes on a comment row the same way onVoteClick does for the post, but with the
     * row's comment id and position. Ids other than the vote views are ignored.
     */
    private fun onVoteItemClick(adapter: CommentsAdapter, viewId: Int, position: Int) {
        when (viewId) {
            R.id.ivVote,
            R.id.tvVoteCount,
            -> {
                val item = adapter.getItem(position) as? UserItemPost ?: return
                if (item.isVoteUp()) {
                    val boardId = boardId ?: return
                    viewModel.cancelVote(boardId, postId, item.id(), position, VoteType.up())
                } else {
                    val boardId = boardId ?: return
                    viewModel.vote(boardId, postId, item.id(), position)
                    (item as? PostItem)?.let {
                        Track.trackUpVote(it.boardId(), it.boardName() ?: "")
                    }
                }
            }

            CommonR.id.ivDownVote,
            CommonR.id.tvDownVoteCount,
            -> {
                val item = adapter.getItem(position) as? UserItemPost ?: return
                if (item.isVoteDown()) {
                    val boardId = boardId ?: return
                    viewModel.cancelVote(boardId, postId, item.id(), position, VoteType.down())
                } else {
                    val boardId = boardId ?: return
                    viewModel.vote(boardId, postId, item.id(), position, VoteType.down())
                    (item as? PostItem)?.let {
                        Track.trackDownVote(it.boardId(), it.boardName() ?: "")
                    }
                }
            }
        }
    }

    /**
     * Shows a sheet with Save and Share buttons and a cancel group, and hands the tapped view to
     * onMoreSheetAction.
     */
    fun showMoreSheet() {
        val saveCell = BottomAction.ButtonCell(
            id = BaseR.id.common_save,
            title = getString(WordingR.string.common_save),
            textColor = themeColor(BaseR.color.gray_02)
        )
        val shareCell = BottomAction.ButtonCell(
            id = BaseR.id.common_share,
            title = getString(WordingR.string.common_share),
            textColor = themeColor(BaseR.color.gray_02),
            isDanger = true
        )
        BottomAction
            .create(
                arrayOf(
                    BottomAction.ActionGroup(
                        listOfNotNull<BottomAction.CellItem>(saveCell, shareCell).toTypedArray()
                    ),
                    BottomAction.cancelGroup(
                        requireContext(),
                        themeColor(BaseR.color.gray_03)
                    )
                )
            ) { view ->
                onMoreSheetAction(view)
            }
            .show(
                parentFragmentManager,
                "showMoreSheet"
            )
    }

    /**
     * The image is stored before the sheet opens, so the save action can find it.
     */
    private fun onImageLongPressed(image: PostImage) {
        previewImage = image
        showMoreSheet()
    }

    /**
     * The award sheet receives the award info currently shown by the award view.
     */
    private fun onAwardClick(binding: ViewPsotCommentSourceContentBinding) {
        val targetId = currentPost()?.id() ?: return
        trackEvent("postAwardClick")
        AwardsConsumeSheet.show(
            parentFragmentManager,
            ContentType.POST,
            targetId,
            source = "post_op",
            awardState = binding.awardView.state.value.awardInfo()
        )
    }

    private fun onAwardRankingClick() {
        val targetId = currentPost()?.id() ?: return
        trackEvent("postAwardRankingClick")
        AwardRankingSheet.show(parentFragmentManager, ContentType.POST, targetId, "post_op")
    }

    /**
     * Share builds its link from postId and the current board id, and does nothing while the board
     * id is unknown.
     */
    private fun onMoreSheetAction(view: View) {
        when (view.id) {
            BaseR.id.common_share -> {
                val boardId = boardId ?: return
                ShareToSheet.show(parentFragmentManager, "", ShareLinks.postLink(postId, boardId), "Post")
            }

            BaseR.id.common_save -> {
                // When the platform needs no storage permission, or it is granted, the image is
                // saved at once. Otherwise the result callback of permissionLauncher performs the save.
                if (!StoragePermission.isPermissionRequired()) {
                    saveImageToAlbum()
                } else if (!StoragePermission.hasPermission(requireContext(), permissionLauncher)) {
                    permissionLauncher.launch(
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    )
                } else {
                    saveImageToAlbum()
                }
            }
        }
    }

    /**
     * Scrolls so the first comment sits 42 dp below the top. The scroll is done now and repeated
     * on a later main-thread message, so it also applies once pending layout has run. The repeat
     * is skipped if the fragment has lost its context by then.
     */
    private fun scrollToTopOfList() {
        val offset = dpToPx(42, requireContext())
        val manager = binding.recyclerView.layoutManager as? LinearLayoutManager ?: return
        // Position 0 holds the post itself; position 1 is the first comment.
        manager.scrollToPositionWithOffset(1, offset)
        binding.recyclerView.post {
            if (context != null) {
                (binding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(1, offset)
            }
        }
    }

    /**
     * Public because the permission callback also calls it, and it does nothing until an image has
     * been long-pressed. A cached file is looked up first and, failing that, the image is loaded,
     * both on the IO dispatcher. When neither yields a file, a warning is logged and an error
     * toast shown. Any other failure is logged and toasted in invokeOnCompletion, except
     * cancellation, which stays silent.
     */
    fun saveImageToAlbum() {
        val previewImage = previewImage ?: return
        launch {
            val file = withContext(Dispatchers.IO) { findImageFile(requireContext(), previewImage) }
                ?: withContext(Dispatchers.IO) { loadImageFile(requireContext(), previewImage) }
            if (file == null) {
                AppLog.warn { "No cache for preview image" }
                AppToast.showError(getString(WordingR.string.image_save_to_album_error))
                return@launch
            }
            withContext(Dispatchers.IO) { saveToAlbum(requireContext(), file) }
            // The success toast is shown only after saveToAlbum returns without throwing.
            AppToast.showSuccess(getString(WordingR.string.image_save_to_album_success))
        }.invokeOnCompletion { e ->
            if (e != null && e !is CancellationException) {
                AppLog.error(throwable = e)
                AppToast.showError(getString(WordingR.string.image_save_to_album_error))
            }
        }
    }
}
