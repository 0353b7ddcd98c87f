/*
 * Shows a row of two texts: the award count, selected once the user has given an award, and the
 * supporter count. The state flow holds the current AwardsState. setAwards writes to it and
 * renders at once. While the view is attached, a main-thread coroutine collects the flow, so a
 * value written straight to state also redraws. Detaching cancels that coroutine.
 */
package pdb.app.profilebase.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.wording.R as WordingR
import unnamed.AwardsState
import unnamed.dpToPx

/** The award bar: the award count (a tap gives one) and the supporters (a tap lists them). */
class AwardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Starts at AwardsState's defaults and always holds the last value set.
     */
    val state = MutableStateFlow(AwardsState())
    private val award = TextView(context).apply { id = R.id.common_award }
    private val supporters = TextView(context).apply { id = R.id.tvSupporters }
    private var watch: Job? = null

    init {
        val pad = dpToPx(12, context)
        // 12dp at the sides, and half of that above and below.
        setPadding(pad, pad / 2, pad, pad / 2)
        addView(award)
        addView(supporters, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = pad })
        // Renders the defaults once, so the texts are not empty before the first setAwards.
        setAwards(state.value)
    }

    fun setAwards(awards: AwardsState) {
        state.value = awards
        // Rendering here keeps the bar current while detached, when no collector runs; while
        // attached, the collector may render the same value again.
        render(awards)
    }

    private fun render(awards: AwardsState) {
        award.text = context.getString(WordingR.string.awards_x, awards.count)
        // Selected marks an award the user has already given, for a state-based drawable or colour
        // to show.
        award.isSelected = awards.awarded
        supporters.text = context.getString(WordingR.string.supporters_x, awards.supporters)
    }

    /** While shown, a value set on [state] redraws the bar. */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The collector starts with the flow's current value, so the bar catches up on anything
        // set while it was detached. MainScope runs it on the main thread, where the views may be
        // touched.
        watch = MainScope().launch { state.collect { render(it) } }
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops the collector, which would otherwise keep running and hold on to the
        // view.
        watch?.cancel()
        super.onDetachedFromWindow()
    }

    fun setOnAwardClick(onClick: () -> Unit) = award.setOnClickListener { onClick() }

    fun setOnSupporterClick(onClick: () -> Unit) = supporters.setOnClickListener { onClick() }
}
