/*
 * Hosts the paywall screen in Compose with the dark colour set and hands every tap to
 * PremiumViewModel. The intent carries the entry id, an optional flash-sale state and optional
 * product ids; onCreate passes them to the view model once, and the screen then renders its state
 * flow. A paid purchase, or a close that shows no leave popup, finishes the activity.
 */
package pdb.app.billing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import unnamed.BillPremiumScreen
import unnamed.DarkAppColors
import unnamed.LocalAppColors
import unnamed.track

/**
 * The paywall: BillPremiumScreen over Billing's plans (or a flash sale's offers), opened by
 * Router.toPremium(id) and the link pdb:///get_premium/<id> on the feature page of that entry.
 */
class PremiumActivity : ComponentActivity() {
    private val viewModel: PremiumViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation: after a configuration change the view model from viewModels()
        // keeps its state, and starting again would reset it.
        if (savedInstanceState == null) {
            viewModel.start(
                this,
                intent.getStringExtra(EXTRA_ID),
                intent.getParcelableExtra(EXTRA_FLASH_SALE),
                intent.getStringArrayListExtra(EXTRA_PRODUCTS),
            )
        }
        setContent {
            CompositionLocalProvider(LocalAppColors provides DarkAppColors) {
                // Continue runs the purchase in lifecycleScope, so destroying the activity cancels
                // the wait. Close finishes only when askLeave shows no popup.
                BillPremiumScreen(
                    modifier = Modifier.fillMaxSize(),
                    state = viewModel.state.collectAsState().value,
                    onPlanClick = viewModel::select,
                    onContinueClick = { lifecycleScope.launch { if (viewModel.purchase()) finish() } },
                    onCloseClick = { if (!viewModel.askLeave()) finish() },
                    onQuestionClick = { Router.tryRoute(HELP_LINK) },
                    onRequestReload = { viewModel.load() },
                    onPremiumItemSelected = { track("premiumItemShow") { putString("id", it.id) } },
                    onPopupStay = viewModel::stay,
                    onPopupLeave = { finish() },
                )
            }
        }
    }

    companion object {
        const val EXTRA_ID = "id"
        const val EXTRA_FLASH_SALE = "flashSale"
        /**
         * Null products put a null list, which getStringArrayListExtra returns as null, so the
         * view model shows the regular plans.
         */
        const val EXTRA_PRODUCTS = "products"
        const val HELP_LINK = "https://www.product.example/premium-help.php"

        /** The paywall on the page of that entry; with a flash sale, its products are the plans. */
        fun intent(context: Context, id: String, sale: FlashSaleState? = null, products: List<String>? = null): Intent =
            Intent(context, PremiumActivity::class.java)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_FLASH_SALE, sale)
                .putStringArrayListExtra(EXTRA_PRODUCTS, products?.let { ArrayList(it) })
    }
}
