/*
 * Tests a comment cell in post "p1", opened through PostScreenTest's openPost with three rows. The
 * name line is checked through its spans: a UserRouterSpan opens the user, and a RouterURLSpan on
 * a premium author opens the paywall. The action bar is a Compose root inside the actionsBar view.
 * nodes flattens its semantics tree, so the test reads texts and invokes click actions directly,
 * polling with until for the server's answers and finding the sheets the actions open.
 */
package pdb.app.profilebase

import pdb.app.billing.PremiumActivity
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.base.ui.spans.UserRouterSpan
import pdb.app.base.wigets.RouterURLSpan
import pdb.app.profilebase.PostScreenTest.Companion.list
import pdb.app.profilebase.PostScreenTest.Companion.openPost
import pdb.app.profilebase.PostScreenTest.Companion.sheet
import pdb.app.profilebase.PostScreenTest.Companion.until
import pdb.app.stub.TestServer

/** A comment cell's name line (name, OP tag, premium wings) and its Compose action bar. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class CommentCellTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    /**
     * Pre-order flattening: the node itself comes first, then each child's subtree in order.
     */
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    /**
     * The first child of actionsBar must be the Compose root (RootForTest); otherwise the cast
     * fails.
     */
    private fun bar(cell: View): List<SemanticsNode> =
        nodes((cell.findViewById<ViewGroup>(R.id.actionsBar)!!.getChildAt(0) as RootForTest).semanticsOwner.rootSemanticsNode)

    @Test
    fun theNameLineRoutesAndTheActionBarVotesAwardsAndShares() {
        val activity = openPost("p1", rows = 3)
        // The result is null while the position is not laid out.
        val cell = { position: Int -> list(activity).findViewHolderForAdapterPosition(position)?.itemView }
        // the post's author (a premium user) gets the OP tag and the wings; the name opens the user
        val name = cell(2)!!.findViewById<TextView>(R.id.tvUsername)!!
        val spans = name.text as Spanned
        assertTrue(name.text.toString(), name.text.startsWith("maya") && "OP" in name.text)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // single() requires exactly one user span on the name. Its click must start an activity
        // for user id "u2".
        spans.getSpans(0, spans.length, UserRouterSpan::class.java).single().onClick(name)
        assertEquals("u2", app.nextStartedActivity.getStringExtra("id"))
        // a signed-in user who is not premium goes from the wings to the paywall
        spans.getSpans(0, spans.length, RouterURLSpan::class.java).single().onClick(name)
        // The wings' span opens the paywall with id "0".
        assertEquals("0", app.nextStartedActivity.getStringExtra(PremiumActivity.EXTRA_ID))
        val plain = cell(1)!!.findViewById<TextView>(R.id.tvUsername)!!.text as Spanned
        // A non-premium author's name line carries no wings span.
        assertEquals(0, plain.getSpans(0, plain.length, RouterURLSpan::class.java).size)

        // the bar shows the count; a tap on its vote votes the comment up through the server
        val texts = { cell(1)?.let { bar(it) }.orEmpty().flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text } }
        // The bar starts with a count of 1.
        until { "1" in texts() }
        // The index counts only clickable nodes, in tree order: 0 votes, 2 opens the award sheet
        // and 4 shares.
        val tap = { index: Int -> bar(cell(1)!!).filter { SemanticsActions.OnClick in it.config }[index].config[SemanticsActions.OnClick].action!!.invoke() }
        tap(0)
        until { "2" in texts() }

        // its gift opens the award sheet of a comment reply; the award shows in the bar
        tap(2)
        sheet(activity, "AwardsConsumeSheet")!!.requireView().findViewById<View>(pdb.app.base.R.id.common_award)!!.performClick()
        // The vote count is now 2, so a "1" can only come from the award just given.
        until { "1" in texts() }
        // its share offers the link of its post
        tap(4)
        // The share sheet receives the post's link, carrying its board id, as an argument.
        assertEquals("pdb:///post/p1?boardId=b1", sheet(activity, "ShareToSheet")!!.requireArguments().getString("link"))
    }
}
