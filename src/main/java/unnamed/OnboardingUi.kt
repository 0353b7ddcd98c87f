/*
 * Android and Compose glue for onboarding screens: hiding the soft keyboard, hosting a looping
 * Lottie view inside Compose, a logged dialog that sends the user to this app's notification
 * settings, the context's Coil image loader, and an image-only photo picker request. The pieces
 * are independent and keep no state.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import coil.ImageLoader
import coil.imageLoader
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import pdb.app.wording.R as WordingR

object KeyboardHelper {
    fun hide(activity: Activity?) {
        if (activity == null) return
        // Falls back to the decor view when nothing has focus, so there is still a window token to
        // hide the keyboard from.
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/** A looping Lottie animation from its address. */
@Composable
fun LottieImage(source: String, modifier: Modifier) {
    // factory runs only when the view is first created, so the animation loads and starts once; an
    // existing view does not pick up a new source value.
    AndroidView(
        factory = { context ->
            LottieAnimationView(context).apply {
                setAnimationFromUrl(source)
                repeatCount = LottieDrawable.INFINITE
                playAnimation()
            }
        },
        modifier = modifier,
    )
}

/** Where the system has no notification permission to ask for: explains and opens the settings. */
object NotificationGuide {
    fun show(activity: Activity, source: String) {
        track("notificationGuideShow") { putString("source", source) }
        AlertDialog.Builder(activity)
            .setMessage(WordingR.string.notification_guide_message)
            .setPositiveButton(WordingR.string.notification_guide_settings) { _, _ ->
                runCatching {
                    // runCatching absorbs the exception startActivity throws when no app handles
                    // the settings intent.
                    activity.startActivity(
                        Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                            .putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
                    )
                }
            }
            .setNegativeButton(WordingR.string.onboarding_not_now, null)
            .show()
    }
}

/**
 * Coil's imageLoader extension returns the application-wide singleton loader.
 */
fun imageLoaderOf(context: Context): ImageLoader = context.imageLoader

/** The photo picker's request for one image. */
fun pickImageRequest(): PickVisualMediaRequest =
    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
