/*
 * A compact preview of content being replied to, with a title, a subtitle and an optional
 * thumbnail, filled by one of three bind methods that each make the view visible. bindMessage and
 * bindAttachment record their source in message or attachment, which outside code can only read,
 * while bindContent only sets texts and image. Images load through the caller's Glide request when
 * one is given, otherwise through a new request with a placeholder colour. showCancelButton adds a
 * dismiss control that hides the view, clears the recorded source and notifies onCancel.
 */
package pdb.app.chat.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import io.getstream.chat.android.models.Attachment
import io.getstream.chat.android.models.Message
import pdb.app.base.ui.PDBImageView
import pdb.app.chat.R
import pdb.app.chat.databinding.ViewChatReplyContentBinding
import unnamed.VoidAction
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.isImage
import unnamed.notifyValue
import unnamed.roundCorners
import unnamed.withAlpha
import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR

class ChatReplyContentView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1,
) : RelativeLayout(context, attributeSet, style) {

    /**
     * Neither bind method clears the other's field, so message and attachment can both be non-null
     * until cancel resets them.
     */
    var message: Message? = null
        private set
    var attachment: Attachment? = null
        private set

    private var cancelIcon: PDBImageView? = null
    var onCancel: VoidAction? = null

    private val binding: ViewChatReplyContentBinding

    init {
        LayoutInflater.from(context).inflate(R.layout.view_chat_reply_content, this, true)
        binding = ViewChatReplyContentBinding.bind(this)
        binding.ivReplyImage.roundCorners(4)
    }

    fun applyColors(backgroundColor: Int, textColor: Int) {
        binding.container.backgroundTintList = ColorStateList.valueOf(backgroundColor)
        binding.tvTitle.setTextColor(textColor)
        // The subtitle uses the same text colour at 60% alpha.
        binding.tvSubtitle.setTextColor(textColor.withAlpha(0.6f))
    }

    fun bindMessage(
        message: Message,
        glideRequest: RequestBuilder<Drawable>?,
        inRevealMode: Boolean,
    ) {
        isGone = false
        this.message = message
        binding.tvTitle.setInRevealMode(inRevealMode)
        binding.tvTitle.text = message.user.name
        // Image messages show the first attachment's image URL with a camera-icon string as
        // subtitle; other messages show their text and hide the thumbnail.
        if (message.isImage()) {
            (glideRequest ?: Glide.with(this).asDrawable()
                .placeholder(BaseR.color.common_placeholder_color))
                .load(message.attachments.firstOrNull()?.imageUrl)
                .into(binding.ivReplyImage)
            binding.tvSubtitle.text = context.getString(WordingR.string.common_camera_icon)
            binding.ivReplyImage.isVisible = true
        } else {
            binding.ivReplyImage.isVisible = false
            binding.tvSubtitle.text = message.text
        }
    }

    fun bindAttachment(
        attachment: Attachment,
        glideRequest: RequestBuilder<Drawable>?,
    ): Boolean {
        // Only "paper_plane" attachments are handled; others return false and leave the view and
        // its state untouched, so the caller can fall back to another bind.
        if (attachment.type != "paper_plane") {
            return false
        }
        isGone = false
        this.attachment = attachment
        (glideRequest ?: Glide.with(this).asDrawable()
            .placeholder(BaseR.color.common_placeholder_color))
            .load(attachment.extraData["planeImageUrl"] as? String)
            .into(binding.ivReplyImage)
        // The as? casts give null when a key is missing or holds another type, which clears the
        // text instead of failing.
        binding.tvTitle.text = attachment.extraData["fromUsername"] as? CharSequence
        binding.tvSubtitle.text = attachment.extraData["content"] as? CharSequence
        binding.ivReplyImage.isVisible = true
        return true
    }

    fun bindContent(
        title: CharSequence?,
        subtitle: CharSequence?,
        imageUrl: String?,
        glideRequest: RequestBuilder<Drawable>?,
    ) {
        isGone = false
        binding.tvTitle.notifyValue(title)
        binding.tvSubtitle.notifyValue(subtitle)
        // An empty or null URL clears the thumbnail but leaves its visibility as an earlier bind
        // set it.
        if (!imageUrl.isNullOrEmpty()) {
            (glideRequest ?: Glide.with(this).asDrawable()
                .placeholder(BaseR.color.common_placeholder_color))
                .load(imageUrl)
                .into(binding.ivReplyImage)
        } else {
            binding.ivReplyImage.setImageDrawable(null)
        }
    }

    // Lazily adds a cancel button that hides this view and clears the bound content.
    fun showCancelButton() {
        // The icon is created and added only once; later calls just make it visible again.
        if (cancelIcon == null) {
            cancelIcon = PDBImageView(context).apply {
                imageTintList = ColorStateList.valueOf(
                    context.getColorCompat(BaseR.color.gray_04)
                )
                setImageResource(BaseR.drawable.ic_cancel)
            }
            addView(cancelIcon!!, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                marginEnd = 12.dpToPx(context)
                topMargin = 6.dpToPx(context)
                addRule(ALIGN_PARENT_END)
            })

            binding.ivReplyImage.updateLayoutParams<LayoutParams> {
                // Moves the thumbnail 48dp in from the end so it does not sit under the
                // end-aligned cancel icon.
                marginEnd = 48.dpToPx(context)
            }
            cancelIcon!!.setOnClickListener {
                // Clears both recorded sources before notifying, so onCancel sees message and
                // attachment as null.
                isGone = true
                message = null
                attachment = null
                onCancel?.invoke()
            }
        }
        cancelIcon!!.isGone = false
    }
}
