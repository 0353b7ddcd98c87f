/*
 * Shows a text box for a comment with a send button and hands the text on in one of three ways. It
 * goes to onSend, or to onResult with no comment, or the sheet posts it itself when autoSend is
 * set. The send button stays disabled from the tap until stopLoading enables it again or the sheet
 * closes. Closing without a send passes the current text to onText, so the caller keeps it as a
 * draft; a successful send clears it instead.
 */
package pdb.app.profilebase.comment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.profilebase.post.PostApi
import pdb.app.wording.R as WordingR
import unnamed.CoverNameInfo
import unnamed.DensityUtil
import unnamed.UserItemPost
import unnamed.callApi
import unnamed.handleError

/** Where a comment goes: on a post, profileId is the board and commentId the post; replyId is the comment replied to. */
data class SendInfo(
    val profileId: String,
    val commentId: String,
    val replyId: String? = null,
    val restoreContent: String? = null,
    val showReplyHint: Boolean = false,
    val topParentCommentId: String? = null,
    val needReplyRoot: Boolean = false,
    val functionList: List<*>? = null,
    val coverNameInfo: CoverNameInfo? = null,
)

/** What the user wrote. */
class Payload(private val text: String?) {
    fun text(): String? = text
}

/** A sent comment: what was written and the comment the server made of it. */
class SendResult(private val result: Payload, private val comment: UserItemPost?) {
    fun result(): Payload = result
    fun comment(): UserItemPost? = comment
}

/**
 * The comment input: it restores the draft, blocks while the comment is sent (by the sheet itself
 * when [autoSend], else by [onSend] or the caller of onResult), and hands the draft back when closed unsent.
 */
class BlockingCommentInputSheet : BaseBottomSheetDialogFragment() {
    /**
     * These settings are plain fields set by newInstance or the showWith methods, so a sheet the
     * system rebuilds has no sendInfo and closes itself in onViewCreated.
     */
    private var sendInfo: SendInfo? = null
    private var autoSend = false
    private var onSend: ((Payload) -> Unit)? = null
    private var onText: ((String) -> Unit)? = null
    private var onResult: ((SendResult) -> Unit)? = null
    private var title: String? = null
    private var hint: String? = null
    /**
     * Set once the comment is sent or dismissSheet closes the sheet; after that, onDismiss hands
     * back no draft.
     */
    private var sent = false
    private lateinit var input: EditText
    private lateinit var send: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val pad = DensityUtil.dpToPx(16, context)
        input = EditText(context).apply {
            id = pdb.app.base.R.id.etInput
            hint = this@BlockingCommentInputSheet.hint ?: title
            // Puts back the draft from restoreContent; with none, the box starts empty.
            setText(sendInfo?.restoreContent)
        }
        send = TextView(context).apply {
            text = getString(WordingR.string.common_send)
            setPadding(pad, pad, pad, pad)
            setOnClickListener { submit() }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            title?.let { addView(TextView(context).apply { text = it }) }
            addView(input)
            addView(send)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (sendInfo == null) dismissAllowingStateLoss()
    }

    private fun submit() {
        val text = input.text.toString().trim()
        val info = sendInfo ?: return
        // Blank text is ignored, and a disabled button means a send is already running, so a
        // double tap sends only once.
        if (text.isEmpty() || !send.isEnabled) return
        send.isEnabled = false
        val onSend = onSend
        // With onSend, the sheet stays open and disabled; the caller must call stopLoading when
        // its send fails and dismissSheet when it succeeds.
        if (!autoSend && onSend != null) {
            onSend(Payload(text))
            return
        }
        // With no sender, the caller sends the text it is handed.
        if (!autoSend) {
            onResult?.invoke(SendResult(Payload(text), null))
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Posted on the item commentId, with replyId naming the comment replied to when there
            // is one.
            val result = callApi(PostApi::class.java) { it.comment(info.commentId, PostApi.CommentBody(text, info.replyId)) }
            if (result.error.handleError()) {
                // A failed post enables the button again and keeps the text in the box.
                stopLoading()
                return@launch
            }
            // Set before the callbacks so the dismiss below does not hand the sent text back as a
            // draft.
            sent = true
            onText?.invoke("")
            onResult?.invoke(SendResult(Payload(text), result.data))
            dismissSheet()
        }
    }

    fun stopLoading() {
        // Guarded because it may be called before the view exists.
        if (::send.isInitialized) send.isEnabled = true
    }

    fun dismissSheet() {
        // A close driven by the caller after its own successful send, so no draft is handed back.
        sent = true
        dismissAllowingStateLoss()
    }

    /**
     * Closes as unsent, so onDismiss hands the text back through onText.
     */
    fun close() = dismissAllowingStateLoss()

    override fun onDismiss(dialog: DialogInterface) {
        // The input is checked because the sheet can be dismissed before its view is made.
        if (!sent && ::input.isInitialized) onText?.invoke(input.text.toString())
        super.onDismiss(dialog)
    }

    fun showWithTitle(title: String, fm: FragmentManager, onResult: (SendResult) -> Unit) = apply {
        this.title = title
        this.onResult = onResult
        show(fm, TAG)
    }

    fun showWithHint(hint: String, fm: FragmentManager, onResult: (SendResult) -> Unit) = apply {
        this.hint = hint
        this.onResult = onResult
        show(fm, TAG)
    }

    companion object {
        private const val TAG = "BlockingCommentInputSheet"

        fun newInstance(sendInfo: SendInfo, onSend: ((Payload) -> Unit)? = null) = BlockingCommentInputSheet().apply {
            this.sendInfo = sendInfo
            this.onSend = onSend
        }

        fun newInstance(sendInfo: SendInfo, autoSend: Boolean, canPostAudio: Boolean, onText: (String) -> Unit) =
            BlockingCommentInputSheet().apply {
                this.sendInfo = sendInfo
                this.autoSend = autoSend
                this.onText = onText
            }
    }
}
