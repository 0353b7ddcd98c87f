/*
 * A bottom panel for the story editor. In this vertical layout, a FrameLayout container holding
 * the prompt and style panels sits above a two-tab strip, and the tabs switch which panel shows.
 * Each panel is built on first use by getPromptPanel or getStylePanel. Panel clicks are forwarded
 * to the host through onPromptClicked and onColorClicked. show, hide and setPanelOffset all move
 * the panel through translationY, and each first cancels the animator held in currentAnimator. The
 * prompt panel reads the lifecycle only when it is created, so setLifecycle must run before the
 * first getPromptPanel call.
 */
package pdb.app.user.irl.editor.widgets

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle

import com.google.android.material.shape.MaterialShapeDrawable

import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.TabViewV2
import pdb.app.user.R as UserR
import pdb.app.wording.R as WordingR

import unnamed.AnimatedVisibilityContent
import unnamed.ArgAction
import unnamed.ColorLabel
import unnamed.DensityUtil
import unnamed.DisplayUtil
import unnamed.Interpolators
import unnamed.PromptItem
import unnamed.applyPressEffect
import unnamed.screenWidthPx
import unnamed.KeyboardUtil
import unnamed.SoftKeyboard
import unnamed.StyleColors

class StoryEditorPanelView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = 0
) : LinearLayout(context, attributeSet, style) {

    /**
     * The running show or hide animator, kept so the next animation or a direct offset can cancel
     * it before it overwrites translationY.
     */
    private var currentAnimator: Animator? = null

    var onPromptClicked: ArgAction<PromptItem>? = null
    var onColorClicked: ArgAction<ColorLabel>? = null
    var onSliderChanged: AnimatedVisibilityContent? = null

    /**
     * Only read by shouldHide, where a negative translationY on this view counts as a reason to
     * hide.
     */
    var tabPanelView: View? = null

    /**
     * Handed to the prompt panel once, when getPromptPanel first creates it.
     */
    private var lifecycle: Lifecycle? = null

    /**
     * Holds both panels stacked; their visibility, set on tab selection, decides which one shows.
     */
    private val container = FrameLayout(context)

    private val tabView = TabViewV2(context)

    init {
        this.orientation = VERTICAL
        this.setBackgroundResource(R.color.content_bg)
        this.setOnClickListener {
            // intentionally swallow touch events
        }
        // The container is added before setupTabs adds the tab strip, so the panels sit above the
        // tabs.
        this.addView(
            container,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
        setupTabs()
    }

    private var promptPanel: PromptPanelView? = null
    private var stylePanel: StylePickerPanel? = null
    private var imeShow: Boolean = false

    /**
     * Slides up from translationY = measuredHeight to 0 over 250 ms. cancelAnimation must come
     * before isVisible = true, because cancelling a running hide still fires its onAnimationEnd,
     * which hides the view. If the panel was never measured, the height is 0 and it appears
     * without sliding.
     */
    fun show() {
        cancelAnimation()
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            this, PropertyValuesHolder.ofFloat(TRANSLATION_Y, this.measuredHeight.toFloat(), 0f)
        )
        this.isVisible = true
        animator.duration = 250L
        animator.interpolator = Interpolators.enter()
        animator.start()
        currentAnimator = animator
    }

    fun selectPromptTab() {
        tabView.selectTab(0)
    }

    fun selectStyleTab() {
        tabView.selectTab(1)
    }

    /**
     * Cancels any slide first, so the animator cannot overwrite the offset on its next frame. For
     * example, an offset of -300 places the panel 300 px above its rest position.
     */
    fun setPanelOffset(offset: Int) {
        cancelAnimation()
        translationY = offset.toFloat()
    }

    private fun cancelAnimation() {
        currentAnimator?.cancel()
        currentAnimator = null
    }

    /**
     * Slides down from 0 to measuredHeight over 150 ms, starting from 0 whatever the current
     * offset. The view becomes invisible only in onAnimationEnd, so it stays on screen until the
     * slide finishes.
     */
    fun hide() {
        cancelAnimation()
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            this, PropertyValuesHolder.ofFloat(TRANSLATION_Y, 0f, this.measuredHeight.toFloat())
        )
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) = Unit

            override fun onAnimationEnd(animation: Animator) {
                this@StoryEditorPanelView.isVisible = false
            }

            override fun onAnimationCancel(animation: Animator) = Unit

            override fun onAnimationRepeat(animation: Animator) = Unit
        })
        animator.duration = 150L
        animator.interpolator = AccelerateInterpolator()
        animator.start()
        currentAnimator = animator
    }

    /**
     * Stores the lifecycle, then selects the first (prompt) tab.
     */
    fun setLifecycle(lifecycle: Lifecycle) {
        this.lifecycle = lifecycle
        tabView.selectTab(0)
    }

    fun isImeShow(): Boolean {
        return imeShow
    }

    /**
     * The elvis binds tighter than <, so a null tabPanelView counts as 0 and gives false. The
     * result is also true when this panel is visible at or above rest. For example, visible with
     * translationY 0 gives true, and midway through hide at 120 gives false.
     */
    val shouldHide: Boolean
        get() {
            return tabPanelView?.translationY ?: 0f < 0f || (this.isVisible && this.translationY <= 0f)
        }

    /** While typing, the panel's content gives way to the keyboard: hidden, over a clear background. */
    fun setFadedOut(fadedOut: Boolean) {
        container.isVisible = !fadedOut
        // mutate() keeps the alpha change on this view's drawable instead of on a drawable shared
        // through the color resource.
        background?.mutate()?.alpha = if (fadedOut) 0 else 255
    }

    /**
     * True only in the state that setFadedOut(true) produces while the panel itself is visible.
     */
    fun isFadedOut(): Boolean {
        return this.isVisible && !container.isVisible && this.background?.alpha == 0
    }

    fun setTabBottomPadding(bottom: Int) {
        tabView.setPadding(
            tabView.paddingLeft, tabView.paddingTop, tabView.paddingRight, bottom
        )
    }

    /**
     * Creates the panel once, adds it to the container and forwards its prompt clicks to
     * onPromptClicked. Later calls return the same instance, with the lifecycle as it was at
     * creation.
     */
    fun getPromptPanel(): PromptPanelView {
        if (promptPanel == null) {
            promptPanel = PromptPanelView(context).also {
                it.lifecycle = lifecycle
                container.addView(
                    it,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                )
                it.onShuffleClicked = {
                }
                it.onPromptClicked = { item ->
                    onPromptClicked?.invoke(item)
                }
            }
        }
        return promptPanel!!
    }

    /**
     * Only records the flag that isImeShow reports; nothing on screen changes.
     */
    fun setImeShow(show: Boolean) {
        imeShow = show
    }

    /**
     * Created once, with colors from StyleColors.load and the color at index 0 selected. Its color
     * clicks are forwarded to onColorClicked.
     */
    fun getStylePanel(): StylePickerPanel {
        if (stylePanel == null) {
            stylePanel = StylePickerPanel(context).also {
                container.addView(
                    it,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                )
                it.setColors(StyleColors.load(context))
                it.selectColor(0)
                it.onColorClicked = { item ->
                    onColorClicked?.invoke(item)
                }
            }
        }
        return stylePanel!!
    }

    /**
     * Goes through getStylePanel, so it builds the style panel if none exists yet.
     */
    fun showColorLabel(colorLabel: ColorLabel) {
        getStylePanel().updateColorLabel(colorLabel)
    }

    /**
     * A creator builds each tab view and two binders restyle it. The strip is then added below the
     * container and given its two tabs.
     */
    private fun setupTabs() {
        tabView.apply {
            setId(UserR.id.storyEditorTab)
            // Each tab is a FrameLayout with a centered label. Its rounded background starts
            // transparent and is filled only by the active binder.
            setCreator {
                KeyboardUtil.frameLayoutWith(context, {
                    PBDTextView(context).apply {
                        setTextColor(KeyboardUtil.getColor(this.context, R.color.gray_01))
                        textSize = 14f
                        gravity = Gravity.CENTER
                        compoundDrawablePadding = DensityUtil.dpToPx(8)
                        updatePadding(top = DensityUtil.dpToPx(11), bottom = DensityUtil.dpToPx(11))
                        fontWeight = 600
                    }
                }, {
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                    ).apply {
                        gravity = Gravity.CENTER
                    }
                }).apply {
                    background = MaterialShapeDrawable().apply {
                        setCornerSize(DensityUtil.dpToPxF(16))
                        strokeWidth = 0f
                        fillColor = ColorStateList.valueOf(Color.TRANSPARENT)
                    }
                    setLayoutParams(
                        LinearLayout.LayoutParams(
                            (screenWidthPx() * 155) / 375,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            setMarginStart(DensityUtil.dpToPx(8))
                            // marginStart is read after it is set, so both margins are 8 dp.
                            setMarginEnd(marginStart)
                        }
                    )
                    applyPressEffect()
                }
            }
            // Reads the PanelTab from view.tag and relies on child 0 being the PBDTextView from
            // the creator. This binder sets the label's text and icon.
            setInactiveBinder { view ->
                val tab = view.tag as PanelTab
                (view.background as MaterialShapeDrawable).fillColor = ColorStateList.valueOf(Color.TRANSPARENT)
                val label = (view as ViewGroup)[0] as PBDTextView
                label.text = tab.name
                label.setCompoundDrawablesWithIntrinsicBounds(tab.icon, 0, 0, 0)
                label.setTextColor(KeyboardUtil.getColor(label.context, R.color.gray_03))
                // Tinting the icon with the label's own text colors keeps it the same gray as the
                // text.
                TextViewCompat.setCompoundDrawableTintList(
                    label, label.textColors
                )
            }
            // Changes only the fill and the colors, leaving the label's text and icon as they were
            // already bound.
            setActiveBinder { view ->
                (view.background as MaterialShapeDrawable)
                    .fillColor =
                        ColorStateList.valueOf(
                            KeyboardUtil.getColor(context, R.color.bg_03)
                        )
                    
                val label = (view as ViewGroup)[0] as PBDTextView
                label.setTextColor(KeyboardUtil.getColor(label.context, R.color.gray_01))
                TextViewCompat.setCompoundDrawableTintList(
                    label, label.textColors
                )
            }
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                bottomMargin = DensityUtil.dpToPx(36)
                setMarginStart(DensityUtil.dpToPx(12))
                setMarginEnd(marginStart)
            }
            // Added after the container, so the strip lies below the panels.
            this@StoryEditorPanelView.addView(this, params)

            setTabs(
                listOf(
                    PanelTab(
                        context.getString(WordingR.string.prompt),
                        R.drawable.ic_prompt
                    ),
                    PanelTab(
                        context.getString(WordingR.string.common_style),
                        UserR.drawable.ic_style
                    )
                )
            )
            setEnableReselected(true)
            // Tabs are told apart by icon resource, so the two icons must differ. Choosing a tab
            // builds its panel if needed and hides the other panel.
            setOnTabSelectedListener { _, tab ->
                when ((tab as PanelTab).icon) {
                    R.drawable.ic_prompt -> {
                        getPromptPanel().isVisible = true
                        stylePanel?.isVisible = false
                    }
                    UserR.drawable.ic_style -> {
                        getStylePanel().isVisible = true
                        promptPanel?.isVisible = false
                        // Choosing the style tab while typing has faded out the content dismisses
                        // the keyboard through the activity found from the context.
                        if (isFadedOut()) {
                            SoftKeyboard.hide(DisplayUtil.findActivity(context))
                        }
                    }
                }
            }
        }
    }

    /**
     * name becomes the label text, and icon is both the drawable and the key the selection
     * listener matches on.
     */
    data class PanelTab(
        override val name: String,
        val icon: Int
    ) : TabViewV2.Tab

}
