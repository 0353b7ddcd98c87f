package pdb.app.user.irl.editor

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import java.util.UUID
import kotlin.jvm.internal.Ref
import pdb.app.common.UserContext
import pdb.app.user.R
import pdb.app.user.databinding.FragmentStoryEditorBinding
import pdb.app.user.irl.editor.stickers.LabelMeta
import pdb.app.user.irl.editor.stickers.LabelMetaData
import pdb.app.user.irl.editor.stickers.Point
import pdb.app.user.irl.editor.widgets.StoryEditorPanelView
import unnamed.IncognitoBannerState
import unnamed.StyleColors

/**
 * The story editor: the story's text on its card, the Prompt and Style panel below it, and the incognito
 * promo above for a user without premium. The story's text is its one text sticker, [labels].
 */
class StoryEditorFragment : Fragment() {
    lateinit var binding: FragmentStoryEditorBinding
    lateinit var panel: StoryEditorPanelView

    /** The story's text stickers: one label, whose text and colour follow the editor. */
    var labels = LabelMetaData(emptyList())
        private set

    /** Whether the panel is up; the first scroll then lowers it (ScrollCollapseListener). */
    private val expanded = Ref.BooleanRef().apply { element = true }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_story_editor, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = StoryEditorBindingProvider().invoke(this) as FragmentStoryEditorBinding
        labels = LabelMetaData(listOf(LabelMeta(UUID.randomUUID().toString(), "", Point(0.5, 0.5), 1.0, 0.0,
            StyleColors.load(requireContext()).first().color)))
        binding.etStory.setTextColor(Color.parseColor(labels.labels[0].color))
        binding.etStory.doAfterTextChanged { text -> updateLabel { it.copy(text = text.toString()) } }
        binding.etStory.setOnFocusChangeListener { _, typing ->
            // while typing the keyboard takes the panel's place, leaving its tabs
            panel.setImeShow(typing)
            panel.setFadedOut(typing)
            if (typing && !panel.shouldHide) {
                expanded.element = true
                panel.show()
            }
        }
        panel = StoryEditorPanelView(requireContext())
        binding.root.addView(panel, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        panel.setLifecycle(viewLifecycleOwner.lifecycle)
        panel.onPromptClicked = { prompt -> binding.etStory.setText(prompt.content) }
        panel.onColorClicked = { color ->
            binding.etStory.setTextColor(color.colorInt)
            updateLabel { it.copy(color = color.color) }
        }
        binding.scrollView.setOnScrollChangeListener(ScrollCollapseListener(expanded, this))
        val promo = IncognitoPromoContent(IncognitoBannerState(getString(R.string.story_incognito_title),
            getString(R.string.story_incognito_action)), this)
        binding.promo.setContent {
            AnimatedVisibility(!UserContext.isPremium) { promo.invoke(this) }
        }
    }

    private fun updateLabel(change: (LabelMeta) -> LabelMeta) {
        labels = LabelMetaData(labels.labels.map(change))
    }

    /** The first scroll of the story lowers the panel out of its way. */
    fun onFirstScroll() {
        panel.hide()
    }
}
