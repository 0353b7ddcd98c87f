/*
 * Keeps a single toast on screen. show first dismisses whatever is up, then inflates toast_layout
 * and fills it from the builder. A toast with an action is laid over the resumed activity's
 * content; any other is shown as a system Toast with the custom view. The resumed activity comes
 * from the lifecycle callbacks that App registers, and current and overlay record what dismiss
 * must remove.
 */
package pdb.app.base.toast

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import pdb.app.base.databinding.ToastLayoutBinding
import unnamed.AppContext

/**
 * Shows one [AppToast] at a time. A toast with an action is laid over the resumed activity (a
 * system toast takes no taps), which the app's activity callbacks keep track of.
 */
object ToastManager : Application.ActivityLifecycleCallbacks {
    private var current: Toast? = null
    private var overlay: View? = null
    /**
     * Set on resume and cleared on that activity's pause, so it is null between screens and while
     * the app is in the background.
     */
    private var resumed: Activity? = null

    fun show(builder: AppToast.Builder) {
        dismiss()
        val activity = resumed
        // The activity's context is used only for an action overlay, which lives in that
        // activity's view tree; other toasts inflate with the app context.
        val context = if (builder.action != null && activity != null) activity else AppContext.get()
        val binding = ToastLayoutBinding.inflate(LayoutInflater.from(context))
        binding.icon.setImageResource(builder.iconRes)
        // setImageResource(0) clears the icon, and the view stays visible when a URL will fill it.
        binding.icon.visibility = if (builder.iconRes != 0 || builder.iconUrl != null) View.VISIBLE else View.GONE
        builder.iconUrl?.let { url ->
            val px = { dp: Int -> (dp * context.resources.displayMetrics.density).toInt() }
            val request = Glide.with(binding.icon).load(url)
            (if (builder.iconRadius > 0) request.transform(RoundedCorners(px(builder.iconRadius))) else request).into(binding.icon)
            if (builder.showAsAvatar) binding.icon.layoutParams.apply { width = px(40); height = px(40) }
        }
        binding.singleContent.text = builder.text
        binding.singleTitle.text = builder.title
        binding.singleTitle.visibility = if (builder.title != null) View.VISIBLE else View.GONE
        binding.endIcon.visibility = View.GONE
        // Both end views start hidden; only an action overlay shows the label.
        binding.tvEndLabelAction.visibility = View.GONE
        val action = builder.action
        // An action without a resumed activity falls through to a system toast, which shows no
        // action label.
        if (action != null && activity != null) {
            binding.tvEndLabelAction.visibility = View.VISIBLE
            binding.tvEndLabelAction.text = builder.actionText
            binding.tvEndLabelAction.setOnClickListener {
                // The card is removed before the action runs, so an action that opens a screen
                // does not leave the card behind.
                dismiss()
                action.onAction(it, activity)
            }
            // The card is added with FrameLayout params that carry the builder's gravity, spanning
            // the full width.
            val root = activity.findViewById<ViewGroup>(android.R.id.content)!!
            root.addView(binding.root, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.gravity))
            overlay = binding.root
            // The timer dismisses only if this card is still the overlay, so it cannot remove a
            // newer toast that replaced it; a duration of 3 becomes 3000 ms.
            binding.root.postDelayed({ if (overlay === binding.root) dismiss() }, builder.duration * 1000L)
            return
        }
        current = Toast(context).apply {
            @Suppress("DEPRECATION")
            view = binding.root
            // A system toast lasts Toast.LENGTH_SHORT, whatever the builder's duration.
            duration = Toast.LENGTH_SHORT
            show()
        }
    }

    /** The action toast on screen, if any. */
    fun overlay(): View? = overlay

    /** Hides the toast on screen, if any. */
    fun dismiss() {
        current?.cancel()
        current = null
        // The overlay is removed from its parent only if it is still attached to one.
        overlay?.let { (it.parent as? ViewGroup)?.removeView(it) }
        overlay = null
    }

    override fun onActivityResumed(activity: Activity) {
        resumed = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // Only the activity that holds the slot clears it, so a pause arriving after the next
        // activity's resume does not wipe the newer one.
        if (resumed === activity) resumed = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
