/*
 * Drives the post detail screen through Robolectric, pressing each action on the bottom bar, the
 * top bar and the comment rows, and waiting on the UI after each press. Every step uses
 * PostScreenTest's helpers: openPost starts the activity, until idles the main looper until a
 * check holds, sheet finds a fragment by tag, and find and texts search the view tree by text. The
 * steps share one method because each builds on the state the last one left. Blocking comes last
 * because it finishes the activity.
 */
package pdb.app.profilebase

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pdb.app.profilebase.widgets.SortFilterView
import unnamed.EventBus
import unnamed.PostEditedEvent
import pdb.app.stub.TestServer

import pdb.app.profilebase.PostScreenTest.Companion.find
import pdb.app.profilebase.PostScreenTest.Companion.list
import pdb.app.profilebase.PostScreenTest.Companion.openPost
import pdb.app.profilebase.PostScreenTest.Companion.sheet
import pdb.app.profilebase.PostScreenTest.Companion.texts
import pdb.app.profilebase.PostScreenTest.Companion.until

/** The post's and its comments' actions, on a server of their own (they block the post's author). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class PostActionsTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    @Test
    fun votesFollowSortSaveAwardTranslateImageSaveAndTheEvents() {
        val activity = openPost("p1", rows = 3)
        val bottomBar = activity.findViewById<View>(R.id.bottomBar)!!
        // This is a lambda rather than a value, so every until check rereads the current count.
        val upCount = { bottomBar.findViewById<TextView>(R.id.tvVoteCount)!!.text.toString() }
        bottomBar.findViewById<View>(R.id.ivVote)!!.performClick()
        // The first click votes up, giving 1, and the second cancels, giving 0. until waits for
        // each count before the next click, so the clicks act in order.
        until { upCount() == "1" }
        bottomBar.findViewById<View>(R.id.ivVote)!!.performClick()
        until { upCount() == "0" }
        // Adapter position 0 holds the post and 1 the first comment. The holder is null while that
        // row is not laid out, hence the lambda and the safe calls.
        val firstComment = { list(activity).findViewHolderForAdapterPosition(1)?.itemView }
        firstComment()!!.findViewById<View>(R.id.ivDownVote)!!.performClick()
        until { firstComment()?.findViewById<TextView>(R.id.tvDownVoteCount)?.text == "1" }

        // the seed's user follows the author: the button unfollows
        val follow = activity.findViewById<TextView>(pdb.app.base.R.id.appTopBarFollowUser)!!
        // Wait for the following state before the click, so that the click unfollows.
        until { follow.text == "💬 Following" }
        follow.performClick()
        until { follow.text == "Follow" }

        // Sort option 1 moves the comment "Quiet in a crowd, loud at home." to position 1; in the
        // default order it comes second.
        activity.findViewById<SortFilterView>(R.id.sortFilterView)!!.pick(1)
        until { firstComment()?.let { texts(it) }.orEmpty().contains("Quiet in a crowd, loud at home.") }

        bottomBar.findViewById<View>(R.id.ivSave)!!.performClick()
        // The save button opens the folder sheet. Wait until its "Saved (0)" folder is in the
        // sheet's view, then pick it, which closes the sheet.
        until { sheet(activity, "PickCollectionFolderSheet")?.view?.let { find(it, "Saved (0)") } != null }
        find(sheet(activity, "PickCollectionFolderSheet")!!.requireView(), "Saved (0)")!!.performClick()
        until { sheet(activity, "PickCollectionFolderSheet") == null }

        bottomBar.findViewById<View>(R.id.ivShare)!!.performClick()
        // The share sheet receives the post's deep link, with its board id b1, in its "link"
        // argument. No wait is needed because sheet idles the looper first.
        assertEquals("pdb:///post/p1?boardId=b1", sheet(activity, "ShareToSheet")!!.requireArguments().getString("link"))

        activity.findViewById<View>(pdb.app.base.R.id.common_award)!!.performClick()
        // The award button opens AwardsConsumeSheet, whose own common_award view gives the award;
        // the award view then counts 1.
        sheet(activity, "AwardsConsumeSheet")!!.requireView().findViewById<View>(pdb.app.base.R.id.common_award)!!.performClick()
        until { "Awards 1" in texts(activity.findViewById(R.id.awardView)!!) }

        activity.findViewById<View>(R.id.tvTranslateViaGoogle)!!.performClick()
        val translation = { sheet(activity, "TranslatorSheet")!!.requireView().findViewById<TextView>(pdb.app.base.R.id.tvTranslation)!!.text.toString() }
        // The translation sheet's text begins with the post's title.
        until { translation().startsWith("Are INFPs really that quiet?") }

        // a long-pressed image offers Save; the image cannot be fetched here, which the toast tells
        (activity.findViewById<ViewGroup>(R.id.imagesPager)!!.getChildAt(0) as ViewGroup).getChildAt(0).performLongClick()
        // The long press shows its menu as a dialog, so the Save button lives in the dialog
        // window's decor view, not in the activity's views.
        find((sheet(activity, "showMoreSheet") as DialogFragment).dialog!!.window!!.decorView, "Save")!!.performClick()
        until { ShadowToast.getLatestToast()?.view?.let { find(it, "Could not save the image.") } != null }

        // An edit posted on the EventBus for board b1 and post p1 updates the open screen's title.
        EventBus.post(PostEditedEvent("b1", "p1", "Edited title", "Edited."))
        until { activity.findViewById<TextView>(R.id.tvFeedTitle)!!.text.toString() == "Edited title" }
        // blocking the author (the post's more actions) closes the post
        activity.findViewById<View>(pdb.app.base.R.id.appTopBarMore)!!.performClick()
        find((sheet(activity, "moreActions") as DialogFragment).dialog!!.window!!.decorView, "Block user")!!.performClick()
        // Blocking the author finishes the activity, so this step has to stay last.
        until { activity.isFinishing }
    }
}
