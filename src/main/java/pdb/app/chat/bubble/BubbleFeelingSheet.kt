package pdb.app.chat.bubble

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.UserContext
import pdb.app.user.FeelingBody
import pdb.app.user.R
import pdb.app.user.UserCenterApi
import unnamed.callApi
import unnamed.handleError

/** Today's feeling (the user's bubble): a tap on a feeling saves it to the server and closes the sheet. */
class BubbleFeelingSheet : BaseBottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply { setText(R.string.feeling_title); textSize = 18f })
            for (feeling in resources.getStringArray(R.array.feelings)) {
                addView(TextView(context).apply {
                    text = feeling
                    textSize = 16f
                    setPadding(0, 24, 0, 24)
                    setOnClickListener { save(feeling) }
                })
            }
        }
    }

    private fun save(feeling: String) {
        lifecycleScope.launch {
            val result = runCatching {
                callApi(UserCenterApi::class.java) { it.setFeeling(UserContext.currentUid(), FeelingBody(feeling)) }
            }.getOrNull()
            if (result != null && !result.error.handleError()) dismissAllowingStateLoss()
        }
    }
}
