package pdb.app.user.setting

import android.os.Bundle
import androidx.fragment.app.Fragment
import pdb.app.base.ui.BaseActivity
import unnamed.showFragment

class UserProfileSettingActivity : BaseActivity(fragmentContainer = true) {

    // ************************************************************************************************
    // region: Override members
    // ************************************************************************************************

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must run before any other setup; Android requires this call.
        super.onCreate(savedInstanceState)

        // A new fragment is created every time onCreate runs, including recreation when
        // savedInstanceState is non-null.
        val fragment: Fragment = UserProfileSettingFragment()
        // Forward the launching intent's extras to the fragment
        intent?.extras?.let { fragment.arguments = Bundle(it) }
        showFragment(fragment, tag = null)
    }

    // endregion Override members
    // ************************************************************************************************
}
