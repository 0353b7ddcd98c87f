/*
 * Tests the analysis editor for profile "pr1". Both helpers drive the real UI: open goes through
 * Router and builds EditAnalysisActivity from the recorded intent, and save fills the input and
 * taps save. The first test reads the list with PostScreenTest's texts and until helpers and
 * follows the card count through a new post, an edit and the quota. The second test calls
 * loadAnalyses on a bare view model and checks that an intent without a profile fails at setup.
 * The 2000dp-tall screen qualifier gives room to lay out every card, so view holders can be
 * fetched by position.
 */
package pdb.app.profilebase

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.base.router.Router
import pdb.app.profilebase.PostScreenTest.Companion.texts
import pdb.app.profilebase.PostScreenTest.Companion.until
import pdb.app.profilebase.analysis.AnalysisVoteEditMainViewModel
import pdb.app.profilebase.analysis.EditAnalysisActivity
import pdb.app.stub.TestServer
import unnamed.ListState
import unnamed.dp

/** The analysis editor with the user's posted analyses, opened through its route against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class AnalysisEditTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    private fun open(profileId: String): Activity {
        // Router only starts the activity, and Robolectric just records the intent, so the next
        // lines pick it up and check its target.
        Router.toEditAnalysis(profileId)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(EditAnalysisActivity::class.java.name, intent.component!!.className)
        // setup() takes the activity through create, start, resume and visible, so its views and
        // list exist on return.
        return Robolectric.buildActivity(EditAnalysisActivity::class.java, intent).setup().get()
    }

    private fun save(activity: Activity, text: String) {
        // The input comes from the base module's ids and the save control from this module's.
        activity.findViewById<EditText>(pdb.app.base.R.id.etInput)!!.setText(text)
        activity.findViewById<TextView>(R.id.tvSave)!!.performClick()
    }

    @Test
    fun writesANewAnalysisAndEditsAPostedOne() {
        val activity = open("pr1")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        val shown = { texts(list) }
        // The profile starts with one posted analysis.
        until { list.adapter!!.itemCount == 1 }
        // "39 characters" is the length of the text "Feels INFJ to me: quiet and far-seeing.".
        // Passing the shown texts as the message prints them on failure.
        assertTrue(shown().toString(), "Feels INFJ to me: quiet and far-seeing." in shown() && "39 characters" in shown())

        save(activity, "Maybe INTJ after all.")
        // The new analysis is added at the top, so the count becomes 2 and the first text is the
        // new one.
        until { list.adapter!!.itemCount == 2 && shown().first() == "Maybe INTJ after all." }
        // A save also sets the activity's result, carrying the saved text under "content".
        assertEquals("Maybe INTJ after all.", shadowOf(activity).resultIntent.getStringExtra("content"))
        // the first card keeps a top margin, the last a bottom one (a recycled lone card loses its others)
        val margins = { position: Int -> (list.findViewHolderForAdapterPosition(position)!!.itemView.layoutParams as ViewGroup.MarginLayoutParams).let { it.topMargin to it.bottomMargin } }
        // With two cards, the first keeps a 12dp top margin and a 0 bottom margin, and the last
        // the reverse.
        assertEquals(listOf(12.dp to 0, 0 to 12.dp), listOf(margins(0), margins(1)))

        // a card's edit icon takes it into the editor; the saved edit redraws that card
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.ivEdit)!!.performClick()
        assertEquals("Feels INFJ to me: quiet and far-seeing.", activity.findViewById<EditText>(pdb.app.base.R.id.etInput)!!.text.toString())
        // Editing switches the title and preloads the card's text into the input.
        assertEquals("Edit the analysis", activity.findViewById<TextView>(R.id.tvTitle)!!.text)
        save(activity, "Feels INFJ: quiet, far-seeing, warm.")
        until { "Feels INFJ: quiet, far-seeing, warm." in shown() }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result now names the edited analysis by its id, "a2", with RESULT_OK.
        assertEquals("a2", shadowOf(activity).resultIntent.getStringExtra("id"))

        // the third analysis of the profile is the last the quota allows
        save(activity, "Third thoughts.")
        // A third save is accepted.
        until { list.adapter!!.itemCount == 3 }
        save(activity, "Fourth thoughts.")
        val model = ViewModelProvider(activity as FragmentActivity)[AnalysisVoteEditMainViewModel::class.java]
        // A fourth save puts the view model's detail flow into ERROR, and the list stays at three
        // cards.
        until { model.detailFlow.value.state == ListState.ERROR }
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun pagesEndErrorsRetryAndAMissingProfileFails() {
        // A bare view model, with no activity, is enough to collect the load flow.
        val model = AnalysisVoteEditMainViewModel()
        runBlocking {
            // One page is all there is: LOADING, then NO_MORE.
            assertEquals(listOf(ListState.LOADING, ListState.NO_MORE), model.loadAnalyses("pr1").toList().map { it.state })
            // no more: no request, the no-more state at once
            assertEquals(listOf(ListState.NO_MORE), model.loadAnalyses("pr1").toList().map { it.state })
            // an error ends no paging: the next call asks again
            val unknown = AnalysisVoteEditMainViewModel()
            // An unknown profile gives LOADING then ERROR on both calls, so the second call still
            // requested.
            repeat(2) { assertEquals(listOf(ListState.LOADING, ListState.ERROR), unknown.loadAnalyses("nope").toList().map { it.state }) }
        }
        assertThrows(IllegalArgumentException::class.java) {
            // An intent without a profile id makes setup throw IllegalArgumentException.
            Robolectric.buildActivity(EditAnalysisActivity::class.java, Intent(RuntimeEnvironment.getApplication(), EditAnalysisActivity::class.java)).setup()
        }
    }
}
