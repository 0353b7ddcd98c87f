/*
 * Shows a full-screen dialog that promotes either a paid subscription offer or a route to the
 * likes or visits screens, built with Compose inside a ComposeView. The starting state arrives
 * through the fragment arguments, and a variant string picks the layout, colours and which product
 * to look for. Billing product lists are combined into one chosen record, which fills in the offer
 * text and is kept for the purchase. Button taps go through dispatchOfferClick, which tracks the
 * tap, navigates, and schedules a purchase or route one second later in the user context's scope
 * before dismissing the sheet.
 */
package pdb.app.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.activity.ComponentActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.base.ui.FullScreenDialogFragment
import pdb.app.common.UserContext
import pdb.app.wording.R
import unnamed.AbTests
import unnamed.AppPrefs
import unnamed.DarkAppColors
import unnamed.DisplayUtil
import unnamed.Events
import unnamed.LightAppColors
import unnamed.LocalAppColors
import unnamed.PurchaseRecord
import unnamed.ReceivedEvent
import unnamed.RelateOfferCard
import unnamed.RelateOfferPopup
import unnamed.combineLiveData
import unnamed.currentActivity
import unnamed.noRippleClickable
import unnamed.orElse
import unnamed.setLayoutSize
import unnamed.setLight
import unnamed.toState
import unnamed.track

class RelateOfferSheet : FullScreenDialogFragment() {

    /**
     * Single source the Compose content reads through observeAsState. It is set from the arguments
     * in onViewCreated, patched with offer text when a product is chosen, and replaced whole by
     * showOffer.
     */
    private val state = MutableLiveData<RelateOfferState>()

    /**
     * Latest non-null product picked by the observer. dispatchOfferClick reads it inside a delayed
     * coroutine, after the sheet has already been dismissed.
     */
    private var offer: PurchaseRecord? = null

    companion object Factory {

        /**
         * The state is stored under the key "codee", the same key onViewCreated reads. If that key
         * is missing there, the sheet dismisses itself.
         */
        fun create(state: RelateOfferState): RelateOfferSheet {
            val sheet = RelateOfferSheet()
            val args = Bundle()
            args.putParcelable("codee", state)
            sheet.arguments = args
            return sheet
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        // The view is returned empty here, and onViewCreated sets its content.
        val view = ComposeView(context)
        view.setLayoutSize(MATCH_PARENT, MATCH_PARENT)
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            // requireView throws if the fragment has no view yet. runCatching absorbs that and any
            // window failure, so only the status bar and light-mode styling are skipped.
            runCatching {
                WindowCompat.getInsetsController(this, requireView())
                    .show(WindowInsetsCompat.Type.statusBars())
                setLight(DisplayUtil.isLightMode(context))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val composeView = view as ComposeView
        // Uses a Unit-returning expression after the elvis operator, so a missing argument both
        // dismisses the sheet and ends setup.
        val newState = requireArguments().getParcelable<RelateOfferState>("codee")
            ?: return dismissAllowingStateLoss()
        val variant = orElse(AppPrefs.relateOfferVariant()) {
            AbTests.variant("newLikesVisits")
        }
        val billing = Billing.instance()
        // Product loading is requested before the LiveData below is observed, so the combined
        // result can update once products arrive.
        billing.loadProducts()
        state.value = newState
        track(newState.showEvent) {
            putString("variant", variant)
        }
        val chosenOffer = billing.products()
            .combineLiveData(billing.offerProducts()) { products, offerProducts ->
                // The offer list takes precedence over the regular product list
                val candidates = offerProducts ?: products
                // For example, with variant "page_1_week" and candidates [free 1-week, paid
                // 1-week], the paid one is chosen because price must be above zero. Every other
                // variant looks for a 1-month product instead.
                if (variant == "page_1_week") {
                    candidates
                        ?.firstOrNull { it.weeks == 1 && it.price > 0f }
                        ?.also { track("newLikesVisitsWeek") }
                } else {
                    candidates
                        ?.firstOrNull { it.months == 1 && it.price > 0f }
                        ?.also { track("newLikesVisits1") }
                }
            }
        chosenOffer.observe(viewLifecycleOwner) { record ->
            if (record == null) return@observe
            offer = record
            state.value = state.value?.copy(
                offerText = if (record.weeks == 1) {
                    getString(
                        R.string.get_x_for_y,
                        getString(
                            R.string.common_x_week,
                            record.weeks.toString()
                        ),
                        record.formattedPrice,
                    )
                } else {
                    getString(
                        R.string.premium_get_x_month_for_x,
                        record.months.toString(),
                        record.formattedPrice,
                    )
                }
            )
        }
        // These variants force the light palette even when the system is in dark mode.
        val lightTheme =
            variant == "page_1_month" ||
                    variant == "page_1_week" ||
                    variant == "colorful_modal_1_month"
        // Page variants show the centred card edge to edge. The others show the popup inset by
        // 32dp.
        val centerAlign = variant == "page_1_month" || variant == "page_1_week"
        composeView.setContent {
            CompositionLocalProvider(
                LocalAppColors provides if (lightTheme || !isSystemInDarkTheme()) {
                    LightAppColors
                } else {
                    DarkAppColors
                }
            ) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .padding(if (centerAlign) 0.dp else 32.dp)
                        .noRippleClickable {},
                    contentAlignment = Alignment.TopStart
                ) {
                    // Reading the state here recomposes the content whenever state is set. Before
                    // the first value arrives, nothing is drawn.
                    val value = state.observeAsState().value
                    if (value != null) {
                        val state = value
                        // An empty string counts as no offer text. In the card, no offer text
                        // makes a tap follow the likes or visits navigation instead of going
                        // straight to the purchase path.
                        val hasOfferText = state.offerText
                            ?.isNotEmpty() == true
                        if (centerAlign) {
                            RelateOfferCard(
                                Modifier.align(Alignment.Center),
                                state.images,
                                AnnotatedString(state.title),
                                AnnotatedString(state.description),
                                state.offerText ?: state.buttonText,
                                state.footnote,
                                state.iconRes,
                                Color.Black,
                                Color.White,
                                {
                                    dispatchOfferClick(
                                        state = state,
                                        billing = billing,
                                        isVisit = !hasOfferText,
                                    )
                                },
                                {
                                    track("relateOfferLaterClick")
                                    dismissAllowingStateLoss()
                                },
                            )
                        } else {
                            RelateOfferPopup(
                                Modifier.align(Alignment.Center),
                                state.images,
                                AnnotatedString(state.title),
                                AnnotatedString(state.description),
                                state.offerText ?: state.buttonText,
                                state.footnote,
                                state.iconRes,
                                when (variant) {
                                    "colorful_modal_1_month" -> {
                                        pdb.app.billing.R.drawable.bg_relate_offer_colorful_popup
                                    }

                                    else -> {
                                        pdb.app.billing.R.drawable.bg_relate_offer_popup
                                    }
                                },
                                Color.Black,
                                Color.White,
                                {
                                    // The popup omits isVisit, so the default true applies and the
                                    // likes or visits navigation runs even when an offer is shown.
                                    dispatchOfferClick(
                                        state = state,
                                        billing = billing,
                                    )
                                },
                                {
                                    track("relateOfferLaterClick")
                                    dismissAllowingStateLoss()
                                },
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The order is: track the tap, optionally navigate, then either go home when there is no user
     * context or schedule the follow-up, and finally dismiss. The scheduled work outlives the
     * fragment because it runs in UserContext's scope.
     */
    private fun dispatchOfferClick(
        state: RelateOfferState,
        billing: Billing,
        isVisit: Boolean = true,
    ) {
        track(state.clickEvent) {
            putString("type", state.type)
        }
        if (isVisit) {
            // Only "likes" and "visits" cause navigation. Any other type falls through to the
            // steps below.
            when (state.type) {
                "likes" -> {
                    Router.toHome(500)
                    // The event is posted 350 ms later, while the home route is given 500.
                    Events.postDelayed(ReceivedEvent(ReceivedEvent.Kind.Received), 350L)
                }

                "visits" -> {
                    Router.toUserVisitor()
                }
            }
        }
        // With no user context, nothing is purchased or routed beyond home.
        if (UserContext.getOrNull() == null) {
            Router.toHome()
        } else {
            val context = UserContext.get()
            val newState = state.copy()
            context.launch {
                delay(1000L)
                // A purchase needs both non-empty offer text and a chosen record. It runs in the
                // current activity's lifecycleScope and is silently skipped if that activity is
                // not a ComponentActivity.
                if (!newState.offerText.isNullOrEmpty() && offer != null) {
                    (currentActivity() as? ComponentActivity)?.lifecycleScope?.launch {
                        billing.purchase(offer!!)
                    }
                } else {
                    // Without offer text, an explicit route wins. Otherwise the premium screen
                    // opens with a ByPremiumID id.
                    val route = newState.route
                    if (route != null) {
                        Router.tryRoute(route)
                    } else {
                        Router.toPremium(ByPremiumID().id)
                    }
                }
            }
        }
        // Runs straight away, before the one-second delay above has finished.
        dismissAllowingStateLoss()
    }

    fun showOffer(relateOfferData: RelateOfferData) {
        // Replaces the whole state, so offer text set earlier by the product observer is kept only
        // if toState supplies it again.
        this.state.value = relateOfferData.toState()
        track("relateOfferPopup") {
            putString("type", relateOfferData.type)
        }
    }
}
