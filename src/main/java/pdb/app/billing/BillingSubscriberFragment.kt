/*
 * Builds the Premium sheet in code as one vertical column: a title, a description, and a plans row
 * that routes to the paywall and closes the sheet. The companion's show overloads pass their
 * choice through fragment arguments: an extends variant sets the description string, and an entry
 * sets the page the paywall opens on.
 */
package pdb.app.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.user.R

/** The subscriber sheet: what Premium gives, and the way to the paywall's plans. */
class BillingSubscriberFragment : BaseBottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Raw pixels, as setPadding takes them.
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply { setText(R.string.subscriber_title); textSize = 20f })
            // getInt gives 0 when "desc" is absent, and takeIf turns 0 into null, so the default
            // description shows.
            addView(TextView(context).apply { setText(arguments?.getInt("desc")?.takeIf { it != 0 } ?: R.string.subscriber_desc); setPadding(0, 16, 0, 16) })
            addView(TextView(context).apply {
                setText(R.string.subscriber_plans)
                setPadding(0, 24, 0, 24)
                setOnClickListener {
                    // Without an entry the paywall opens on "0", the id of ByPremiumID.
                    Router.toPremium(arguments?.getString("entry") ?: "0")
                    // dismissAllowingStateLoss does not throw when the state is already saved.
                    dismissAllowingStateLoss()
                }
            })
        }
    }

    companion object {
        fun show(fm: FragmentManager) = BillingSubscriberFragment().show(fm, "BillingSubscriberFragment")

        /** The sheet telling what [extends] adds to premium. */
        fun show(fm: FragmentManager, extends: PremiumUnlimitedExtends) = BillingSubscriberFragment()
            .apply { arguments = Bundle().apply { putInt("desc", extends.desc) } }
            .show(fm, "BillingSubscriberFragment")

        /** The sheet whose plans open the paywall on [entry]'s feature page. */
        fun show(fm: FragmentManager, entry: PremiumEntry) = BillingSubscriberFragment()
            .apply { arguments = Bundle().apply { putString("entry", entry.id) } }
            .show(fm, "BillingSubscriberFragment")
    }
}
