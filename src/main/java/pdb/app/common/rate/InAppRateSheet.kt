/*
 * Shows a bottom sheet that asks the user for a one-to-five star rating, and decides when that
 * sheet may appear at all. show checks isEnabled, picks a sheet variant from the experiment or
 * remote config value, and passes the scene in the arguments. When the sheet is shown, it stores
 * its timestamp, and isEnabled later reads that time to space out showings. A star tap fills the
 * stars and hands off to showRatingPrompt, which sends high ratings to the store and offers
 * feedback for low ones. Both paths set the rated flag that stops further showings.
 */
package pdb.app.common.rate

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import kotlin.math.max
import pdb.app.base.toast.ToastManager
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.PrefKeys
import pdb.app.common.R
import pdb.app.common.UserContext
import pdb.app.common.databinding.SheetInAppRateBinding
import unnamed.Event
import unnamed.ExperimentConfig
import unnamed.MessageDialog
import unnamed.Prefs
import unnamed.RemoteConfig
import unnamed.openAppStore
import unnamed.openUrl
import unnamed.orElse
import unnamed.setDismissClick
import unnamed.trackEvent

/**
 * The cancelable flag is passed through to the base sheet, and show sets it to true only for the
 * "baseline_tap_close" variant.
 */
class InAppRateSheet(
    cancelable: Boolean = false,
) : BaseBottomSheetDialogFragment(
    cancelable = cancelable,
), View.OnClickListener {

    /**
     * requireArguments throws if the sheet was created without arguments, as show always
     * sets them.
     */
    private val fromScene: String? by lazy {
        requireArguments().getString("tag")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = SheetInAppRateBinding.inflate(inflater, container, false)
        // Kept in a field so that onViewCreated can reach the star views, and it is set here
        // before onViewCreated runs.
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Firebase.analytics.logEvent("inAppRateView", Bundle().apply {
            putString("from_scene", fromScene)
        })
        // Saved only under the unscoped key, and isEnabled reads it to decide whether enough time
        // has passed.
        Prefs.putLong("rateSheetShownTimestamp", System.currentTimeMillis())
        val b = binding!!
        b.ivLogo.setDismissClick(7)

        // The order here sets the index of each star, which onStarSelected uses to fill the stars,
        // so star 1 must come first.
        starViews.add(b.ivRateStar1)
        starViews.add(b.ivRateStar2)
        starViews.add(b.ivRateStar3)
        starViews.add(b.ivRateStar4)
        starViews.add(b.ivRateStar5)
        starViews.forEach { it.setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        // A click from any view that is not one of the five stars does nothing.
        when (v?.id) {
            R.id.ivRateStar1 -> onStarSelected(1)
            R.id.ivRateStar2 -> onStarSelected(2)
            R.id.ivRateStar3 -> onStarSelected(3)
            R.id.ivRateStar4 -> onStarSelected(4)
            R.id.ivRateStar5 -> onStarSelected(5)
        }
    }

    private var binding: SheetInAppRateBinding? = null
    private var starRating = 0
    private val starViews = mutableListOf<ImageView>()

    private fun onStarSelected(starCount: Int) {
        starRating = starCount
        ToastManager.dismiss()
        // Stars before the chosen count are filled. For starCount = 3, indexes 0, 1 and 2 are filled and 3
        // and 4 are empty.
        starViews.forEachIndexed { index, star ->
            star.setImageResource(
                if (starCount > index) {
                    pdb.app.base.R.drawable.ic_star_gp_filled
                } else {
                    pdb.app.base.R.drawable.ic_star_gp
                }
            )
        }
        Firebase.analytics.logEvent("inAppRateStar", Bundle().apply {
            putString("from_scene", fromScene)
            putInt("star_count", starCount)
        })
        // Passing dismissSheet as a callback lets the shared companion logic close this fragment
        // without holding a reference to it.
        showRatingPrompt(starCount, requireContext(), fromScene, ::dismissSheet)
    }

    private fun dismissSheet() {
        // Unlike dismiss, this does not throw if the state was already saved, for example after
        // the app store has been opened.
        dismissAllowingStateLoss()
    }

    data class ShowEvent(val source: String) : Event

    companion object {
        var pendingTag: String? = null

        /** Remembers the scene that a later rating sheet comes from. */
        fun markSource(source: String) {
            pendingTag = source
        }

        /**
         * A non-empty experiment variant returns true at once, skipping the opt-out, already-rated
         * and time checks.
         */
        fun isEnabled(): Boolean {
            if (!ExperimentConfig.getVariant().isNullOrEmpty()) {
                return true
            }
            // If UserContext fails, runCatching gives null, which is not true, so the user is
            // treated as not opted out.
            val skipSheet = runCatching {
                val userContext = UserContext.instance()
                userContext.userConfigs.value.disableSubscriptionOffer == true || userContext.isUserSkip()
            }.getOrNull() == true
            if (skipSheet) {
                return false
            }
            // The rated flag counts if it is set under either the scoped or the unscoped key,
            // while markRated writes only the unscoped one.
            val inAppRated = PrefKeys.scoped("inAppRated").let(Prefs::getBoolean)
                    || Prefs.getBoolean("inAppRated")
            if (inAppRated) {
                return false
            }
            // The later of the two stored timestamps is used, so a recent showing under either key
            // holds the sheet back.
            val lastShownTime = max(
                Prefs.getLong(PrefKeys.scoped("rateSheetShownTimestamp")),
                Prefs.getLong("rateSheetShownTimestamp")
            )
            val config = ExperimentConfig.getVariant().orElse { RemoteConfig.getString("fiveStarRating") }
            val timePassed = System.currentTimeMillis() - lastShownTime
            // The tested variants may show again after a day, all others after a week.
            val dayThreshold = when (config) {
                "orange_x_close",
                "green_coin",
                "orange_coin" -> 1
                else -> 7
            }
            // For "green_coin" the wait is 1 × 86,400,000 ms, which is one day, and for any other
            // value it is 7 × 86,400,000 = 604,800,000 ms. The Long literal keeps the product in
            // Long arithmetic.
            return timePassed >= dayThreshold * 24 * 60 * 60 * 1000L
        }

        fun showRatingPrompt(
            starCount: Int,
            context: Context,
            fromScene: String?,
            onRequestDismiss: () -> Unit,
        ) {
            // A rating of 4 or 5 is marked as rated before the store opens, so the sheet is not
            // offered again even if the user leaves the store without rating.
            if (starCount >= 4) {
                markRated()
                trackEvent("storeRatingJump")
                openAppStore(context)
                onRequestDismiss()
            } else {
                val title = context.getString(pdb.app.wording.R.string.common_thank_you_mark)
                val content = context.getString(pdb.app.wording.R.string.in_app_rate_feekback_alert_desc)
                // The final false argument is passed to MessageDialog as given, and any button
                // press goes to onFeedbackDialogClick with the same scene and star count.
                MessageDialog(
                    context,
                    title,
                    content,
                    false,
                    onClickListener = { onFeedbackDialogClick(context, onRequestDismiss, fromScene, starCount, it) },
                )
                    .withButtons(
                        MessageDialog.Button(
                            id = pdb.app.base.R.id.common_cancel,
                            text = context.getString(pdb.app.wording.R.string.common_not_now),
                            defaultHighlight = true,
                        ),
                        MessageDialog.Button(
                            id = pdb.app.base.R.id.common_ok,
                            text = context.getString(pdb.app.wording.R.string.setting_feedback),
                            defaultHighlight = true,
                        )
                    )
                    .show()
            }
        }

        private fun onFeedbackDialogClick(
            context: Context,
            onRequestDismiss: () -> Unit,
            fromScene: String?,
            starCount: Int,
            view: View,
        ) {
            when (view.id) {
                // "Not now" only logs the deferral and does not mark the app as rated, so the
                // sheet can come back once the time threshold has passed.
                pdb.app.base.R.id.common_cancel -> {
                    Firebase.analytics.logEvent("inAppRateDefer", Bundle().apply {
                        putString("from_scene", fromScene)
                        putInt("star_count", starCount)
                    })
                }
                // Choosing feedback counts as rated, so the sheet stops appearing, and it then
                // opens the support URL from UserContext.createCS.
                pdb.app.base.R.id.common_ok -> {
                    markRated()
                    Firebase.analytics.logEvent("inAppRateFeedback", Bundle().apply {
                        putString("from_scene", fromScene)
                        putInt("star_count", starCount)
                    })
                    openUrl(context, UserContext.createCS())
                }
            }
            // This runs for every button id, so the sheet closes whichever choice the user makes.
            onRequestDismiss()
        }

        fun markRated() {
            Prefs.putBoolean("inAppRated", true)
        }

        fun show(fm: FragmentManager, fromScene: String): Boolean {
            if (!isEnabled()) {
                return false
            }
            // Showing a fragment after its manager has saved state would throw, so in that case
            // the call returns false and nothing is shown.
            if (fm.isStateSaved) {
                return false
            }
            val config = ExperimentConfig.getVariant().orElse { RemoteConfig.getString("fiveStarRating") }
            val sheet = when (config) {
                "baseline_tap_close" -> InAppRateSheet(true)
                "orange_x_close",
                "green_coin",
                "orange_coin" -> InAppRateComposeSheet()
                else -> InAppRateSheet(false)
            }
            // Only the Compose sheet gets the "test" value, so it knows which variant it is
            // showing. Every sheet reads the scene from "tag".
            sheet.arguments = if (sheet is InAppRateComposeSheet) {
                bundleOf(
                    "tag" to fromScene,
                    "test" to config,
                )
            } else {
                bundleOf("tag" to fromScene)
            }
            // The simple class name serves as the fragment tag, so the two sheet classes register
            // under different tags.
            sheet.show(fm, sheet::class.java.simpleName)
            return true
        }
    }
}
