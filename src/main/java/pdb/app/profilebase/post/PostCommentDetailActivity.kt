/*
 * Hosts PostCommentDetailFragment and passes it the intent's extras. For a link, it also passes
 * the link's last path segment as postId and its boardId query.
 */
package pdb.app.profilebase.post

import android.os.Bundle
import androidx.core.os.bundleOf
import pdb.app.base.ui.BaseActivity
import unnamed.showFragment

/** The post screen's host: it shows PostCommentDetailFragment with the intent's post (or the post of a pdb:///post/<id> link). */
class PostCommentDetailActivity : BaseActivity(true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On re-creation the fragment manager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState != null) return
        val link = intent.data
        val args = intent.extras ?: bundleOf()
        if (link != null) args.putAll(bundleOf("postId" to link.lastPathSegment, "boardId" to link.getQueryParameter("boardId")))
        showFragment(PostCommentDetailFragment().apply { arguments = args })
    }
}
