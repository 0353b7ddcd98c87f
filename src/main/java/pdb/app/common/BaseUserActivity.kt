/*
 * Guards an activity's content behind a signed-in session. Subclasses build their screen in
 * onLoginCreate, which onCreate calls only when UserContext has a current user.
 */
package pdb.app.common

import android.os.Bundle
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseActivity

/** An activity of the signed-in user: its content ([onLoginCreate]) is created only while a user is signed in. */
abstract class BaseUserActivity(fragmentContainer: Boolean = false) : BaseActivity(fragmentContainer) {
    fun userContext(): UserContext = UserContext.get()

    open fun onLoginCreate(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // without a signed-in user the page closes and the app goes back to its home, whose start signs in
        if (UserContext.getOrNull() == null) {
            Router.toHome()
            // The return keeps onLoginCreate from running on a closing activity that has no
            // session.
            finish()
            return
        }
        onLoginCreate(savedInstanceState)
    }
}
