package pdb.app.base.toast

import android.view.Gravity
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import unnamed.AppContext
import unnamed.ToastActionListener

/** The app's toast: an icon and a message in the toast_layout card, shown by [ToastManager]. */
class AppToast private constructor() {
    class Builder internal constructor() {
        @DrawableRes
        var iconRes: Int = 0
            private set
        var text: CharSequence? = null
            private set

        fun icon(@DrawableRes res: Int) = apply { iconRes = res }

        fun message(@StringRes res: Int) = apply { text = AppContext.get().getString(res) }

        fun message(message: String) = apply { text = message }

        fun text(message: String) = message(message)

        var actionText: CharSequence? = null
            private set
        var gravity: Int = Gravity.BOTTOM
            private set
        /** Seconds an action toast stays. */
        var duration: Int = 3
            private set
        var action: ToastActionListener? = null
            private set

        fun actionText(text: String) = apply { actionText = text }

        fun gravity(gravity: Int) = apply { this.gravity = gravity }

        fun duration(seconds: Int) = apply { duration = seconds }

        fun action(listener: ToastActionListener) = apply { action = listener }

        fun show() {
            ToastManager.show(this)
        }
    }

    companion object {
        fun create() = Builder()

        fun builder() = Builder()
    }
}
