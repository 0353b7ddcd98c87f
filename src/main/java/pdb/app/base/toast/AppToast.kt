package pdb.app.base.toast

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import unnamed.AppContext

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

        fun show() {
            ToastManager.show(this)
        }
    }

    companion object {
        fun create() = Builder()
    }
}
