/*
 * Builds a date picker and a button in code. The button formats the picked date, sends it to
 * IMAPI.setBirthDate under the current user's uid, and finishes the screen unless the answer
 * carries an error.
 */
package pdb.app.im.birth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pdb.app.base.ui.BaseActivity
import pdb.app.common.UserContext
import pdb.app.im.R
import pdb.app.im.api.IMAPI
import unnamed.ApiClient
import unnamed.handleError
import unnamed.toastError

/** Asks the user's birth date, which the server needs before the user starts chats; it closes once saved. */
class BirthConfirmActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // maxDate stops the picker at today, so no future date can be picked.
        val picker = DatePicker(this).apply { maxDate = System.currentTimeMillis() }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply { setText(R.string.birth_confirm_title) })
            addView(picker)
            addView(Button(context).apply {
                id = R.id.birthConfirm
                setText(R.string.birth_confirm_action)
                setOnClickListener { confirm(picker) }
            })
        })
    }

    private fun confirm(picker: DatePicker) {
        // DatePicker months run from 0, hence the +1: 7 March 2001 reads as year 2001, month 2,
        // day 7 and becomes "2001-03-07".
        val date = "%04d-%02d-%02d".format(picker.year, picker.month + 1, picker.dayOfMonth)
        lifecycleScope.launch {
            // A call that throws is shown as an error toast, and a handled server error keeps the
            // screen open for another try.
            val result = runCatching {
                ApiClient.retrofit().create(IMAPI::class.java).setBirthDate(UserContext.get().uid, IMAPI.BirthDate(date))
            }.getOrElse { return@launch it.toastError() }
            if (!result.error.handleError()) finish()
        }
    }

    companion object {
        /**
         * Starts the screen with a plain intent and expects no result back.
         */
        fun start(activity: Activity) = activity.startActivity(Intent(activity, BirthConfirmActivity::class.java))
    }
}
