/*
 * Hosts the reply thread fragment and finishes once the fragment manager's back stack is empty.
 */
package pdb.app.profilebase.comment

import android.os.Bundle
import pdb.app.base.ui.BaseActivity

/**
 * The reply thread's host: it shows CommentReplyDetailFragment with the intent's arguments
 * (profileId, id, replyId, primaryColor, awardId) on its back stack, and finishes once the
 * fragment leaves it (back, or the thread's top reply deleted).
 */
class CommentReplyDetailActivity : BaseActivity(true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the restore check, so a rebuilt activity also finishes when its stack
        // empties.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) finish()
        }
        // On a rebuild the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState != null) return
        supportFragmentManager.beginTransaction()
            .replace(fragmentContainerId, CommentReplyDetailFragment().apply { arguments = intent.extras })
            .addToBackStack(null)
            .commit()
    }
}
