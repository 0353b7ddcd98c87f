/*
 * Exercises the shared list helpers. BaseAsyncAdapter commits a submitted list, appends to it, and
 * returns null past its end. The ViewState factories pick a ListState from their arguments, and
 * mergeInto folds a state's data into a caller-owned list. DurationFormatter's two formatters turn
 * seconds into text. Because the adapter's diff result reaches the main looper only later, the
 * adapter test polls with settle before every read.
 */
package pdb.app.base

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdb.app.base.ui.BaseAsyncAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.ui.ViewState
import pdb.app.base.ui.ViewStateKt
import pdb.app.base.wigets.post.DurationFormatter
import unnamed.ListState

class NamesAdapter : BaseAsyncAdapter<String>(object : DiffUtil.ItemCallback<String>() {
    override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
}) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BaseViewHolder(View(parent.context), this)
}

@RunWith(RobolectricTestRunner::class)
class ListHelpersTest {
    /**
     * Runs the main looper up to 200 times about 10 ms apart, roughly two seconds, and stops as
     * soon as the condition holds. On timeout it returns quietly, so the next assert reports the
     * failure.
     */
    private fun settle(until: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun asyncAdapterSubmitsAndAppends() {
        val adapter = NamesAdapter()
        var committed = false
        // The commit callback sets the flag, and datas is read only after it has fired.
        adapter.submitDataList(listOf("a", "b")) { committed = true }
        settle { committed }
        assertEquals(listOf("a", "b"), adapter.datas)
        adapter.addDatas(listOf("c"))
        settle { adapter.itemCount == 3 }
        assertEquals(listOf("a", "b", "c"), adapter.datas)
        // Index 5 lies beyond the three items and must give null rather than throw.
        assertEquals(null, adapter.getDataAt(5))
    }

    @Test
    fun viewStateFactoriesAndMerge() {
        val c = ViewState.Companion
        // A null payload means LOADING, while any list, even an empty one, means SUCCESS. Below,
        // errorOrNone maps true to NONE and false to ERROR.
        assertEquals(ListState.LOADING, ViewStateKt.loadingOrSuccess(c, null).state)
        assertEquals(ListState.SUCCESS, ViewStateKt.loadingOrSuccess(c, emptyList<Any>()).state)
        assertEquals(ListState.NONE, ViewStateKt.errorOrNone(c, true).state)
        assertEquals(ListState.ERROR, ViewStateKt.errorOrNone(c, false).state)

        val list = mutableListOf<Any>("old")
        // A non-refresh success appends its data after the existing "old" entry and reports
        // SUCCESS.
        assertEquals(ListState.SUCCESS, ViewStateKt.mergeInto(ViewStateKt.successState(c, listOf("x")), list))
        assertEquals(listOf("old", "x"), list)
        // a refresh clears the list; NO_MORE with nothing left becomes EMPTY
        assertEquals(ListState.EMPTY, ViewStateKt.mergeInto(ViewState<Any>(null, ListState.NO_MORE, isRefresh = true), list))
        assertEquals(emptyList<Any>(), list)
        assertEquals(null, ViewStateKt.noMoreStateDefault(c, listOf("y"), 1, null).data)
    }

    @Test
    fun durationFormats() {
        // Traced cases: 125.7 s drops its fraction and becomes 2 min 5 s, "02:05"; exactly 60
        // stays in the seconds form; -0.5 gives "-1\"". The MinOne formatter turns 0.4 into "1"
        // and keeps 59.9 as "59\"".
        val plain = DurationFormatter.formatters.durationFormat
        assertEquals("02:05", plain.formatDuration(125.7f))
        assertEquals("60\"", plain.formatDuration(60f))
        assertEquals("-1\"", plain.formatDuration(-0.5f))
        val minOne = DurationFormatter.formatters.durationFormatMinOne
        assertEquals("1", minOne.formatDuration(0.4f))
        assertEquals("59\"", minOne.formatDuration(59.9f))
        assertEquals(null, plain.formatPlain(3f))
    }
}
