/*
 * Shows the signed-in user's "me" screen as a Compose view and wires its click callbacks to
 * routes, bottom sheets, preference writes and tracking events. On creation it refreshes the
 * user's info and configs in the background, and the view reads user info as observed state, so it
 * updates when that info changes. If system notifications are off, it may offer a coin-themed
 * notification popup. Whether the popup appears depends on server config, a variant setting, a
 * weekly timestamp in Prefs and the subscription-offer flag. Toggling the popup, or denying the
 * permission, leads to the system permission request or to an explanatory dialog.
 */
package pdb.app.user.center

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.chat.bubble.BubbleFeelingSheet
import pdb.app.common.BaseUserActivity
import pdb.app.common.UserContext
import pdb.app.common.track.Track
import pdb.app.fundation.notification.NotifyPopupContent
import pdb.app.fundation.notification.NotifyPopupSheet
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.user.setting.IRLSwitcherSheet
import unnamed.DevSettings
import unnamed.NotifyDialogHelper
import unnamed.Prefs
import unnamed.RemoteConfig
import unnamed.track
import unnamed.UserCenterView
import unnamed.UserLinkProvider
import unnamed.openNearbyCreator
import unnamed.orElse
import unnamed.showFilter

class UserCenterActivity : BaseUserActivity() {

    private val viewModel: UserCenterViewModel by viewModels()

    override fun onLoginCreate(savedInstanceState: Bundle?) {
        // The two refreshes run one after the other inside one coroutine, while the rest of this
        // method continues without waiting for them.
        lifecycleScope.launch { userContext().refreshUserInfo(); userContext().refreshUserConfigs() }
        // Binds the view model with this activity passed for both arguments before any UI is set.
        viewModel.bind(this, this)
        track("meSummaryView")
        setContent {
            // collectAsState recomposes the view whenever userInfo emits, so data that arrives
            // after the refresh on launch replaces the first value shown.
            val user = userContext().userInfo.collectAsState().value
            UserCenterView(
                viewModel = viewModel,
                user = user,
                config = userContext(),
                onCloseClick = { finish() },
                onSettingsClick = { Router.tryRoute("pdb:///app_setting") },
                onBubbleStatusClick = {
                    Prefs.putLong(UserContext.userKey("lastFeelingStatusTime"), System.currentTimeMillis())
                    BubbleFeelingSheet().show(supportFragmentManager, "BubbleFeelingSheet")
                    Prefs.putBoolean("inboxOpenNewFriend" + UserContext.currentUid(), true)
                },
                onCoinsClick = { Router.tryRoute("pdb:///coins?uid=" + userContext().userId()) },
                onPrivacyClick = {
                    IRLSwitcherSheet().show(supportFragmentManager, "IRLSwitcherSheet")
                },
                onMoreMeInfoClick = { Router.tryRoute("pdb:///user_hobbies") },
                onDailyBubbleClick = {
                    Prefs.putLong(UserContext.userKey("lastFeelingStatusTime"), System.currentTimeMillis())
                    BubbleFeelingSheet().show(supportFragmentManager, "BubbleFeelingSheet")
                    Prefs.putBoolean("inboxOpenNewFriend" + UserContext.currentUid(), true)
                },
                onLargeBannerOpen = {
                    BillingSubscriberFragment.show(supportFragmentManager)
                    Track.paywallOpen("user_large_banner")
                    viewModel.onLargeBannerOpen(this@UserCenterActivity, this@UserCenterActivity)
                },
                onNearbyUserClick = {
                    Router.tryRoute("pdb:///irl/filter?tabId=meet&tag=" + pdb.app.user.R.id.relationshipAction)
                },
                onFilterClick = {
                    showFilter(this@UserCenterActivity, supportFragmentManager)
                },
                onFeelingClick = {
                    Prefs.putLong(UserContext.userKey("lastFeelingStatusTime"), System.currentTimeMillis())
                    BubbleFeelingSheet().show(supportFragmentManager, "BubbleFeelingSheet")
                    Prefs.putBoolean("inboxOpenNewFriend" + UserContext.currentUid(), true)
                },
                onNearbyCreatorMoreClick = { Router.tryRoute("pdb:///irl/feed_preference?tabId=nearby") },
                onNearbyCreatorClick = {
                    openNearbyCreator(this@UserCenterActivity.lifecycleScope, this@UserCenterActivity)
                },
                onShareClick = {
                    track("meShareUserClick")
                    ShareToSheet.show(
                        supportFragmentManager, "",
                        UserLinkProvider.userProfileLink(UserContext.currentUid()), "UserDetail"
                    )
                }
            )
        }
        // Runs once per creation, after the content is set.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            // This reads the configs as they are right now, which may be before the refresh
            // started above has finished. A null popup config ends onLoginCreate here, but the UI
            // has already been set.
            val notifyPopup = userContext().userConfigs.value.openNotifyPopup ?: return
            // Both conditions must hold: the server sets show, and the noSocialNotification
            // variant resolved from DevSettings and RemoteConfig equals "me_coin".
            if (notifyPopup.show &&
                orElse(DevSettings.noSocialNotification()) {
                    RemoteConfig.getString("noSocialNotification")
                } == "me_coin"
            ) {
                // The coin notification popup is shown at most once a week
                if (System.currentTimeMillis() - Prefs.getLong("inactiveChatPopup") >= 7 * 24 * 60 * 60 * 1000L &&
                    userContext().userConfigs.value.disableSubscriptionOffer != true
                ) {
                    // Registered before the sheet is shown, so a denial raised from the sheet's
                    // permission flow reaches requestNotifyPermission.
                    setDeniedCallback { requestNotifyPermission(it) }
                    // The timestamp is written when the popup is shown, not when it is clicked. A
                    // popup shown at day 0 is therefore eligible again from day 7 at the same
                    // clock time.
                    Prefs.putLong("inactiveChatPopup", System.currentTimeMillis())
                    // Icon, server-supplied title, description, action and image URL, then the
                    // event names for showing and clicking the popup.
                    val content = NotifyPopupContent(
                        R.drawable.img_notify_popup_with_coins, notifyPopup.title, notifyPopup.desc,
                        notifyPopup.action, notifyPopup.image.picURL, "CoinNotifPopupShow",
                        "CoinNotifPopupClick"
                    )
                    NotifyPopupSheet.show(
                        supportFragmentManager, content,
                        pageName = "meInactive",
                        onNotifyClicked = { onNotifyToggled(it) }
                    )
                }
            }
        }
    }

    /**
     * Returns true and shows the explanatory dialog only if access was denied on Android 13 or
     * later and the system reports that a rationale should be shown. For example, isAllow = true,
     * or an older SDK, gives false.
     */
    private fun requestNotifyPermission(isAllow: Boolean): Boolean {
        if (!isAllow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
        ) {
            NotifyDialogHelper.show(this@UserCenterActivity, "userCenter")
            return true
        }
        return false
    }

    private fun onNotifyToggled(isChecked: Boolean) {
        // Unchecking does nothing; no flag is cleared.
        if (isChecked) {
            // Set before any prompt, so the flag is recorded even if the user then declines.
            Prefs.putBoolean("checkNotifyOnForCoin", true)
            // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU). Below
            // that, the helper dialog is shown instead of a permission request.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                NotifyDialogHelper.show(this@UserCenterActivity, "homeChatTab")
            } else {
                requestNotificationPermission()
            }
        }
    }

}
