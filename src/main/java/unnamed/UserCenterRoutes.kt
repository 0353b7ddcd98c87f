package unnamed

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CoroutineScope
import pdb.app.base.router.Router

/** The link to a user's profile, as shared. */
object UserLinkProvider {
    fun userProfileLink(uid: String): String = "pdb:///user/$uid"
}

/** The IRL filter: a screen this project does not hold, so it goes out as a deep link. */
fun showFilter(activity: FragmentActivity, fm: FragmentManager) {
    Router.tryRoute("pdb:///irl/filter")
}

/** The nearby creators: a screen this project does not hold, so it goes out as a deep link. */
fun openNearbyCreator(scope: CoroutineScope, activity: FragmentActivity) {
    Router.tryRoute("pdb:///irl/nearby_creator")
}
