package pdb.app.user.center

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import pdb.app.base.R
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.chat.bubble.BubbleFeelingSheet
import pdb.app.common.BaseUserActivity
import pdb.app.common.UserContext
import pdb.app.common.track.Track
import pdb.app.fundation.notification.NotifyPopupContent
import pdb.app.fundation.notification.NotifyPopupSheet
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.user.UserHobbiesActivity
import pdb.app.user.appsetting.AppSettingActivity
import pdb.app.user.coins.CoinsEngageActivity
import pdb.app.user.irl.preference.IRLFeedPreferenceActivity
import pdb.app.user.irl.preference.IRLFilterActivity
import pdb.app.user.setting.IRLSwitcherSheet
import unnamed.AppConfig
import unnamed.DebugConfig
import unnamed.NotifyDialogHelper
import unnamed.Pref
import unnamed.Tracker
import unnamed.UserCenterView
import unnamed.UserLinkProvider
import unnamed.openNearbyCreator
import unnamed.orDefault
import unnamed.showFilter

class UserCenterActivity : BaseUserActivity() {

    private val viewModel: UserCenterViewModel by viewModels()

    override fun onLoginCreate(savedInstanceState: Bundle?) {
        userContext().refreshUserInfo()
        userContext().refreshUserConfigs()
        viewModel.bind(this, this)
        Tracker.event("meSummaryView")
        setContent {
            val user = userContext().userInfoFlow().collectAsState().value
            // The bubble status, daily bubble and feeling callbacks run the same three steps:
            // record the time, open the sheet, and set the inbox flag. Change all three together.
            UserCenterView(
                viewModel = viewModel,
                user = user,
                config = userContext(),
                onCloseClick = { finish() },
                onSettingsClick = {
                    startActivity(Intent(this@UserCenterActivity, AppSettingActivity::class.java))
                },
                onBubbleStatusClick = {
                    Pref.putLong(UserContext.userKey("lastFeelingStatusTime"), System.currentTimeMillis())
                    BubbleFeelingSheet().show(supportFragmentManager, "BubbleFeelingSheet")
                    Pref.putBoolean("inboxOpenNewFriend" + UserContext.currentUid(), true)
                },
                onCoinsClick = {
                    val intent = Intent(this@UserCenterActivity, CoinsEngageActivity::class.java)
                    intent.putExtra("uid", userContext().uid())
                    startActivity(intent)
                },
                onPrivacyClick = {
                    IRLSwitcherSheet().show(supportFragmentManager, "IRLSwitcherSheet")
                },
                onMoreMeInfoClick = {
                    startActivity(Intent(this@UserCenterActivity, UserHobbiesActivity::class.java))
                },
                onDailyBubbleClick = {
                    Pref.putLong(UserContext.userKey("lastFeelingStatusTime"), System.currentTimeMillis())
                    BubbleFeelingSheet().show(supportFragmentManager, "BubbleFeelingSheet")
                    Pref.putBoolean("inboxOpenNewFriend" + UserContext.currentUid(), true)
                },
                onLargeBannerOpen = {
                    BillingSubscriberFragment.show(supportFragmentManager)
                    Track.paywallOpen("user_large_banner")
                    viewModel.onLargeBannerOpen(this@UserCenterActivity, this@UserCenterActivity)
                },
                onNearbyUserClick = {
                    val intent = Intent(this@UserCenterActivity, IRLFilterActivity::class.java)
                    intent.putExtra("tabId", "meet")
                    intent.putExtra("tag", pdb.app.user.R.id.relationshipAction)
                    startActivity(intent)
                },
                onFilterClick = {
                    showFilter(this@UserCenterActivity, supportFragmentManager)
                },
                onFeelingClick = {
                    Pref.putLong(UserContext.userKey("lastFeelingStatusTime"), System.currentTimeMillis())
                    BubbleFeelingSheet().show(supportFragmentManager, "BubbleFeelingSheet")
                    Pref.putBoolean("inboxOpenNewFriend" + UserContext.currentUid(), true)
                },
                onNearbyCreatorMoreClick = {
                    val intent = Intent(this@UserCenterActivity, IRLFeedPreferenceActivity::class.java)
                    intent.putExtra("tabId", "nearby")
                    startActivity(intent)
                },
                onNearbyCreatorClick = {
                    openNearbyCreator(this@UserCenterActivity.lifecycleScope, this@UserCenterActivity)
                },
                onShareClick = {
                    Tracker.event("meShareUserClick")
                    ShareToSheet.show(
                        supportFragmentManager, "",
                        UserLinkProvider.userProfileLink(UserContext.currentUid()), "UserDetail"
                    )
                }
            )
        }
        // The popup is only considered while notifications are off for this app.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            // Reads only the current config value. With no popup config this returns from
            // onLoginCreate, so nothing after this point runs.
            val notifyPopup = userContext().userConfigsFlow().value.openNotifyPopup ?: return
            // Both conditions must hold: the server sets show, and the noSocialNotification
            // variant resolved from DebugConfig and AppConfig equals "me_coin".
            if (notifyPopup.show &&
                orDefault(DebugConfig.noSocialNotification()) {
                    AppConfig.getString("noSocialNotification")
                } == "me_coin"
            ) {
                // The coin notification popup is shown at most once a week
                if (System.currentTimeMillis() - Pref.getLong("inactiveChatPopup") >= 7 * 24 * 60 * 60 * 1000L &&
                    userContext().userConfigsFlow().value.disableSubscriptionOffer != true
                ) {
                    // Registered before the sheet is shown, so the permission handler is in place
                    // by the time the user can answer the sheet.
                    setNotifyPermissionHandler { requestNotifyPermission(it) }
                    // The timestamp is saved before the sheet appears, so the seven-day gap (7 *
                    // 24 * 60 * 60 * 1000 = 604,800,000 ms) is counted from this showing even if
                    // the sheet is dismissed.
                    Pref.putLong("inactiveChatPopup", System.currentTimeMillis())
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
     * Returns true only on API 33+ after a denial where the system would show a rationale; in that
     * case this activity shows its own dialog. Below API 33 it always returns false, because
     * POST_NOTIFICATIONS is a runtime permission only from API 33.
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

    /**
     * Turning the toggle off does nothing, and checkNotifyOnForCoin is never reset here.
     */
    private fun onNotifyToggled(isChecked: Boolean) {
        if (isChecked) {
            Pref.putBoolean("checkNotifyOnForCoin", true)
            // Before API 33 there is no runtime notification permission to request, so a dialog is
            // shown instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                NotifyDialogHelper.show(this@UserCenterActivity, "homeChatTab")
            } else {
                askNotificationPermission()
            }
        }
    }

}
