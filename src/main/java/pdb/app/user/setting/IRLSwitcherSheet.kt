package pdb.app.user.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.UserContext
import pdb.app.user.IrlVisibleBody
import pdb.app.user.R
import pdb.app.user.UserCenterApi
import unnamed.callApi
import unnamed.handleError

/** The IRL privacy switch: whether people nearby see the user. It shows the server's value and saves each change. */
class IRLSwitcherSheet : BaseBottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        SwitchCompat(inflater.context).apply {
            setText(R.string.irl_switch_title)
            setPadding(48, 48, 48, 48)
            isEnabled = false
            val uid = UserContext.currentUid()
            lifecycleScope.launch {
                val me = runCatching { callApi(UserCenterApi::class.java) { it.me(uid) } }.getOrNull()
                if (me == null || me.error.handleError()) return@launch
                isChecked = me.data.irlVisible
                isEnabled = true
                setOnCheckedChangeListener { _, visible ->
                    lifecycleScope.launch {
                        val result = runCatching { callApi(UserCenterApi::class.java) { it.setIrlVisible(uid, IrlVisibleBody(visible)) } }.getOrNull()
                        // a change the server did not take is undone
                        if (result == null || result.error.handleError()) isChecked = !visible
                    }
                }
            }
        }
}
