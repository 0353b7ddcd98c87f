/*
 * Shows a bottom sheet that names a board and has a single join button. The board and the callback
 * come in through show, which sets them on plain fields before the sheet opens. A tap sends the
 * join request and writes the server's join state back into a Board. It then posts a
 * BoardJoinEvent saying whether the user is now a member, calls the callback with the same flag
 * and closes.
 */
package pdb.app.profilebase.board.join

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
import pdb.app.common.UserContext
import pdb.app.profilebase.board.Board
import pdb.app.profilebase.post.PostApi
import pdb.app.wording.R as WordingR
import unnamed.BoardJoinEvent
import unnamed.DensityUtil
import unnamed.EventBus
import unnamed.JoinableBoard
import unnamed.callApi
import unnamed.handleError

/** Asks the user to join a board; a join the server takes (or puts up for approval) is told to the app. */
class JoinBoardSheet : BaseBottomSheetDialogFragment() {
    /**
     * Held in a plain field, not in the arguments, so a sheet the system makes again has no board
     * and closes itself in onViewCreated.
     */
    private var board: JoinableBoard? = null
    private var onJoined: ((Boolean) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val pad = DensityUtil.dpToPx(16, context)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(TextView(context).apply { text = getString(WordingR.string.join_board_x, board?.name().orEmpty()) })
            addView(TextView(context).apply {
                id = pdb.app.base.R.id.common_join
                text = getString(WordingR.string.common_join)
                setPadding(0, pad, 0, pad)
                setOnClickListener { join() }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (board == null) dismissAllowingStateLoss()
    }

    private fun join() {
        val board = board ?: return
        // Tied to the view's lifecycle: if the sheet's view goes before the answer comes, the
        // coroutine is cancelled and nothing is posted or called.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = callApi(PostApi::class.java) { it.join(board.id()) }
            // When handleError reports an error, the sheet stays open for another tap.
            if (result.error.handleError()) return@launch
            (board as? Board)?.setJoinState(result.data.joinState)
            // Only state 2 counts as joined; a pending answer of 1 gives false, yet the event and
            // the callback still run.
            val joined = result.data.joinState == 2
            EventBus.post(BoardJoinEvent(board.id(), joined))
            onJoined?.invoke(joined)
            dismissAllowingStateLoss()
        }
    }

    companion object {
        fun show(fm: FragmentManager, userContext: UserContext, board: JoinableBoard, onJoined: ((Boolean) -> Unit)? = null) {
            JoinBoardSheet().also {
                it.board = board
                it.onJoined = onJoined
            }.show(fm, "JoinBoardSheet")
        }
    }
}
