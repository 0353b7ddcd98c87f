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

        // A new fragment is created on the first start only; on recreation the restored one stays.
        if (savedInstanceState != null) return
        val fragment: Fragment = UserProfileSettingFragment()
        // Forward the launching intent's extras to the fragment
        intent?.extras?.let { fragment.arguments = Bundle(it) }
        showFragment(fragment, tag = null)
    }

    // endregion Override members
    // ************************************************************************************************
}
