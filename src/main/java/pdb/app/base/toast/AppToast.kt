/*
 * Collects a toast's content and behaviour in a Builder that only AppToast.create or builder hands
 * out. show passes the builder to ToastManager, which reads its fields. Setters return the builder
 * for chaining; text, message and content all set the same message, and every field is read-only
 * from outside. AppToast itself is never constructed and serves only as the holder of the
 * companion that the toast helpers extend.
 */
package pdb.app.base.toast

import android.view.Gravity
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import pdb.app.base.router.Router
import unnamed.AppContext
import unnamed.ToastActionListener
import unnamed.track

/** The app's toast: an icon and a message in the toast_layout card, shown by [ToastManager]. */
class AppToast private constructor() {
    class Builder internal constructor() {
        @DrawableRes
        var iconRes: Int = 0
            private set
        var text: CharSequence? = null
            private set

        fun icon(@DrawableRes res: Int) = apply { iconRes = res }

        /**
         * The string resource is read at once through the app context.
         */
        fun message(@StringRes res: Int) = apply { text = AppContext.get().getString(res) }

        fun message(message: String) = apply { text = message }

        fun text(message: String) = message(message)

        var actionText: CharSequence? = null
            private set
        /**
         * Becomes the gravity of the action overlay in the activity's content frame.
         */
        var gravity: Int = Gravity.BOTTOM
            private set
        /** Seconds an action toast stays. */
        var duration: Int = 3
            private set
        /**
         * When an action is set, ToastManager lays the toast over the resumed activity with an
         * action label. Without a resumed activity, the toast shows without its action.
         */
        var action: ToastActionListener? = null
            private set

        fun actionText(text: String) = apply { actionText = text }

        fun gravity(gravity: Int) = apply { this.gravity = gravity }

        fun duration(seconds: Int) = apply { duration = seconds }

        fun action(listener: ToastActionListener) = apply { action = listener }

        var title: CharSequence? = null
            private set
        /** An image to load as the icon, with its corner radius in dp. */
        var iconUrl: String? = null
            private set
        var iconRadius: Int = 0
            private set
        /** The icon at an avatar's size. */
        var showAsAvatar: Boolean = false
            private set
        var trackParams: Map<String, String>? = null
            private set

        fun title(title: String) = apply { this.title = title }

        fun content(content: String) = message(content)

        fun iconUrl(url: String, radius: Int) = apply { iconUrl = url; iconRadius = radius }

        fun showAsAvatar(avatar: Boolean) = apply { showAsAvatar = avatar }

        fun trackParams(params: Map<String, String>) = apply { trackParams = params }

        /** The action opens the link; the open is tracked with [trackParams] (its "name" the event's). */
        fun deepLink(link: String) = action { _, _ ->
            trackParams?.let { params ->
                track(params["name"] ?: "toastOpen") { params.forEach { (key, value) -> if (key != "name") putString(key, value) } }
            }
            // Runs after the open is tracked. trackParams is read at tap time, so it counts
            // whether it was set before or after deepLink. Params name x and id 7 send the event x
            // with id 7; without a name, the event is toastOpen.
            Router.tryRoute(link)
        }

        fun show() {
            // Replaces any toast already on screen, since ToastManager shows one at a time.
            ToastManager.show(this)
        }
    }

    companion object {
        /**
         * create and builder both return a fresh Builder.
         */
        fun create() = Builder()

        fun builder() = Builder()
    }
}
