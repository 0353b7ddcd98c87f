/*
 * A chat input bar: the view inflates its own layout and wires the text field to send, action,
 * gif, award and add-more buttons, reporting user intents through nullable callback properties.
 * Each edit passes through a TextWatcher that reports an inserted '@' to onInputMention, then
 * recomputes button visibility and calls onTyping. Which buttons show depends on whether the field
 * has non-blank text together with actionIconEnable, gifEnable and awardEnable, and the setters of
 * those flags reapply visibility at once. createAddMoreActionGroup builds its menu from the enable
 * flags as they stand when it is called, and MaxLengthFilter caps the text length.
 */
package pdb.app.chat.widgets

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import pdb.app.base.ui.BottomAction
import pdb.app.chat.R
import pdb.app.chat.databinding.ViewChatInputPanelV2Binding
import unnamed.ArgAction
import unnamed.BiValueAction
import unnamed.SlideListener
import unnamed.VoidAction
import unnamed.applyPressEffect
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.roundCorners
import unnamed.showKeyboard
import unnamed.showKeyboardDelayed
import unnamed.toggleEnabled
import unnamed.trackEvent
import unnamed.withAlpha
import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR

class ChatInputPanelV2 @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : LinearLayout(context, attributeSet, style), SlideListener {
    var onSend: ArgAction<Editable>? = null

    var onActionClick: ArgAction<String>? = null

    var onPickImages: VoidAction? = null
    var sendImageEnable = true
    var onPickMusic: VoidAction? = null
    var onPromptClick: VoidAction? = null
    var onAwardClick: VoidAction? = null
    /**
     * Receives the full current text and the index where a single '@' character was just inserted.
     */
    var onInputMention: BiValueAction<CharSequence, Int>? = null
    var onTyping: VoidAction? = null

    private val quickEmojiAdapter: QuickEmojiAdapter = QuickEmojiAdapter()

    private val recyclerView: RecyclerView = RecyclerView(context)
    private val spacing: Int = 10.dpToPx(context)

    override val isSlideEnabled: Boolean
        get() = false
    var showSendImage = true
    var recordAudioPermissionRequest: VoidAction? = null
    var onRecordConfirm: ArgAction<String>? = null
    var onRecordCancel: ArgAction<String>? = null
    override var inGifSearching = false

    val binding: ViewChatInputPanelV2Binding

    var onAddMoreClick: VoidAction? = null
    /**
     * When true, the action button replaces the send button and the gif button is hidden, whatever
     * the text.
     */
    var actionIconEnable = false
        set(value) {
            field = value
            binding.tvAction.isVisible = value
            updateButtonVisibility()
            // This runs after updateButtonVisibility, so it has the last word on the gif button
            // and shows it whenever gifEnable is set and the action icon is off.
            binding.ivGif.isVisible = gifEnable && !value
        }
    var actionsLayoutEnable: Boolean = true

    /**
     * Besides showing or hiding the gif button, this sets the input's right padding to 36dp while
     * gif is enabled and to 12dp otherwise.
     */
    var gifEnable: Boolean = true
        set(value) {
            field = value
            binding.ivGif.isVisible = value
            binding.etChatInput.setPadding(
                binding.etChatInput.paddingLeft,
                binding.etChatInput.paddingTop,
                if (value) 36.dpToPx() else 12.dpToPx(),
                binding.etChatInput.paddingBottom,
            )
        }
    var audioEnable: Boolean = true

    var onGifClick: VoidAction? = null
    var musicEnable: Boolean = false
    var promptEnable: Boolean = false
    var awardEnable: Boolean = false
        set(value) {
            field = value
            // The award button only appears while the input is empty, so enabling it while text is
            // present keeps it hidden until the field is cleared.
            binding.ivAward.isVisible = value && binding.etChatInput.text.isNullOrEmpty()
        }

    var addMoreEnable = true
        set(value) {
            field = value
            binding.ivAddMore.isVisible = value
        }

    override var onModeChanged: VoidAction? = null

    override var onGiphyQuery: ArgAction<String?>? = null
    override var onGiphyQuerySubmit: ArgAction<String>? = null

    var promptActive: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_chat_input_panel_v2, this, true)
        orientation = VERTICAL
        binding = ViewChatInputPanelV2Binding.bind(this)
        binding.ivAddMore.applyPressEffect()
        binding.ivAddMore.setBackgroundColor(context.getColorCompat(BaseR.color.bubble).withAlpha(0.1f))
        binding.ivAddMore.setOnClickListener {
            onAddMoreClick?.invoke()
        }
        binding.tvAction.applyPressEffect()
        binding.tvAction.background = ColorDrawable(context.getColorCompat(BaseR.color.bubble)).mutate()
        // Starts disabled; updateButtonVisibility enables it only once actionIconEnable is on and
        // the field holds non-blank text.
        binding.tvAction.toggleEnabled(false)

        // The text is only cleared when onSend is missing or accepts it.
        binding.ivSend.setOnClickListener {
            // A null text returns before onSend is called, so nothing is sent or cleared.
            if (this.onSend?.invoke(binding.etChatInput.text ?: return@setOnClickListener) != false) {
                binding.etChatInput.text?.clear()
            }
        }

        binding.tvAction.setOnClickListener {
            // Unlike send, the action button always clears the field after passing the text on as
            // a plain string.
            onActionClick?.invoke(binding.etChatInput.text.toString())
            binding.etChatInput.text?.clear()
        }

        // Grow the gif button to the height of a single input line when that line is taller.
        val maxLineBound = binding.etChatInput.run {
            // Height of one line is the vertical padding plus the font's bottom-to-top span; for
            // example, 8px padding on each side and a 56px span give 72px, which on a 2x screen
            // equals 36dp and so leaves the button unchanged.
            paddingBottom + paddingTop + paint.fontMetrics.let {
                it.bottom - it.top
            }
        }
        if (maxLineBound > 36.dpToPx()) {
            binding.ivGif.updateLayoutParams {
                // toInt truncates the float bound, dropping any fractional pixel.
                width = maxLineBound.toInt()
                height = maxLineBound.toInt()
            }
        }
        binding.ivGif.setOnClickListener {
            onGifClick?.invoke()
        }
        binding.ivAward.setOnClickListener {
            trackEvent("chatAwardClick")
            onAwardClick?.invoke()
        }
        binding.ivSend.applyPressEffect()
        binding.etChatInput.roundCorners(18)
        // Hidden at first; updateButtonVisibility shows it only when there is non-blank text and
        // the action icon is off.
        binding.ivSend.isVisible = false

        binding.etChatInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onInputMention?.let {
                    // count == 1 limits this to a single typed character, so pasting text that
                    // contains '@' does not trigger a mention.
                    if (count == 1 && s != null && s.getOrNull(start) == '@') {
                        it.invoke(s, start)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
                updateButtonVisibility()
                onTyping?.invoke()
            }
        })
        // Assigning the array replaces any filters the layout may have set on the field.
        binding.etChatInput.filters = arrayOf<InputFilter>(MaxLengthFilter())
        sendImageEnable = true
    }

    /**
     * Whitespace-only text counts as empty. With actionIconEnable off, typing "hi" shows send and
     * hides gif and award; with it on, send stays hidden and the action button is enabled instead.
     */
    private fun updateButtonVisibility() {
        val hasText = !binding.etChatInput.text.isNullOrBlank()
        if (actionIconEnable) {
            binding.tvAction.toggleEnabled(hasText)
        }
        binding.ivSend.isVisible = hasText && !actionIconEnable
        binding.ivGif.isVisible = gifEnable && !hasText && !actionIconEnable
        binding.ivAward.isVisible = !hasText && awardEnable
    }

    fun createAddMoreActionGroup(): BottomAction.ActionGroup {
        // takeIf yields null for disabled entries and listOfNotNull drops them, so the
        // add-character cell is always present and the others keep this fixed order.
        val cells: List<BottomAction.CellItem> = listOfNotNull(
            BottomAction.ButtonCell(
                R.id.input_add_charactor,
                context.getString(WordingR.string.input_action_add_chatractor),
            ),
            BottomAction.ButtonCell(
                R.id.input_add_photo,
                context.getString(WordingR.string.input_action_add_photo),
            ).takeIf { sendImageEnable },
            BottomAction.ButtonCell(
                R.id.input_add_voice,
                context.getString(WordingR.string.input_action_add_voice),
            ).takeIf { audioEnable },
            BottomAction.ButtonCell(
                R.id.input_add_music,
                context.getString(WordingR.string.input_action_add_music),
            ).takeIf { musicEnable },
            BottomAction.ButtonCell(
                R.id.input_add_promot,
                context.getString(WordingR.string.input_action_add_promot),
            ).takeIf { promptEnable },
        )
        return BottomAction.ActionGroup(cells.toTypedArray())
    }

    // Caps the input at maxLength() chars without splitting a surrogate pair.
    inner class MaxLengthFilter : InputFilter {
        fun maxLength(): Int = 4000

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int,
        ): CharSequence? {
            // Space left once the replaced range dest[dstart, dend) is removed; returning ""
            // rejects the input and null accepts the source unchanged.
            val remaining = maxLength() - (dest.length - (dend - dstart))
            return when {
                remaining <= 0 -> {
                    ""
                }
                remaining >= end - start -> {
                    null
                }
                else -> {
                    // Example: with 3998 chars in dest, no replaced range and "abc" typed,
                    // remaining is 2 and "ab" is kept; if the last kept char is a high surrogate
                    // it is dropped too, and if that leaves nothing the input is rejected.
                    val keep = remaining + start
                    if (Character.isHighSurrogate(source[keep - 1])) {
                        if (keep - 1 == start) {
                            return ""
                        } else
                            return source.subSequence(start, keep - 1)
                    }
                    return source.subSequence(start, keep)
                }
            }
        }
    }

    fun isActionIconEnabled(): Boolean = actionIconEnable

    fun isPromptActive(): Boolean = promptActive

    fun clearInputFocus() {
        binding.etChatInput.clearFocus()
    }

    fun showKeyboard() {
        binding.etChatInput.showKeyboard()
    }

    fun showKeyboardDelayed(coroutineScope: CoroutineScope) {
        // Delay of 150 ms before the keyboard is requested, run in the caller's scope.
        binding.etChatInput.showKeyboardDelayed(coroutineScope, 150L)
    }

    fun setBottomPadding(padding: Int) {
        // Only the bottom padding changes; the other three sides are kept as they are.
        setPadding(paddingLeft, paddingTop, paddingRight, padding)
    }

    fun setQuickEmojis(emojis: List<String>) {
        quickEmojiAdapter.setItems(emojis)
    }

    fun setText(s: String?) {
        binding.etChatInput.setText(s)
    }

}
