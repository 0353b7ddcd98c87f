/*
 * Hosts the onboarding flow. If the session has no pending onboarding, it goes straight home;
 * otherwise it sets up OnboardingViewModel, draws ScreenContent and collects the model's one-off
 * events. Those events show a blocking loader, dialogs or finish the activity. Dialog buttons call
 * back into the model (submitBirth, sendBubble, confirmExperience), so the model makes the
 * decisions and the activity only presents them. Language edits live in a separate
 * OnboardingLanguageViewModel whose saved lists are copied into the main model. A photo picked for
 * the IRL step is uploaded here, and the result is posted on EventBus.
 */
package pdb.app.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseActivity
import pdb.app.common.UserContext
import pdb.app.wording.R as WordingR
import unnamed.AgeConfirm
import unnamed.BirthErrorEvent
import unnamed.BubbleRejectedEvent
import unnamed.BubbleTooShortEvent
import unnamed.EventBus
import unnamed.FinishEvent
import unnamed.IdleEvent
import unnamed.IrlService
import unnamed.LoadingEvent
import unnamed.Logger
import unnamed.OptionsStep
import unnamed.Prefs
import unnamed.StoryUploadedEvent
import unnamed.toastError

/** The onboarding screen's host: its view model, the screen, and what the view model asks of it. */
class OnboardingActivity : BaseActivity() {
    /**
     * Scoped to the activity through viewModels(), so it outlives configuration changes; that is
     * why onCreate sets it up only on first creation.
     */
    val model: OnboardingViewModel by viewModels()
    /**
     * Holds the languages the server has accepted; onCreate forwards every change of them to
     * model.
     */
    val languageViewModel: OnboardingLanguageViewModel by viewModels()

    /** Set once the coin page has asked for the notification permission. */
    var coinNotifyChecked = false

    /** A picked photo is uploaded as an IRL story, which the view model takes up. */
    val mediaPickerLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) lifecycleScope.launch {
            // Runs in lifecycleScope, so the upload is cancelled if the activity is destroyed
            // first. Success is announced as a StoryUploadedEvent for the view model to pick up.
            // Anything thrown is shown as an error toast.
            runCatching { UserContext.get().getService(IrlService::class.java).upload(uri.toString()) }
                .onSuccess { EventBus.post(StoryUploadedEvent(it)) }
                .onFailure { it.toastError() }
        }
    }

    val avatarPickerLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        Logger.info(message = "Onboarding avatar picked $uri")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No session, no user info or no onboarding all give null here and send the user home.
        val onboarding = UserContext.session()?.userInfo?.value?.onboarding
        if (onboarding == null) {
            Router.toHome()
            // finish plus return stop onCreate before setContent and the collectors, so no step
            // screen is built.
            finish()
            return
        }
        // The flag starts from the stored preference on every creation rather than from false.
        coinNotifyChecked = Prefs.getBoolean("checkNotifyOnForCoinOBD")
        // After a recreation the activity-scoped model already holds its progress, so setup runs
        // only when there is no saved state.
        if (savedInstanceState == null) model.setup(onboarding, this, showIntro = true, languageEnabled = true)
        setContent {
            Scaffold { innerPadding -> ScreenContent(model, lifecycle, this).Content(innerPadding) }
        }
        // Unconfined: each event is handled as it is set, before a following one (IdleEvent) replaces it
        lifecycleScope.launch(Dispatchers.Unconfined) { model.event.collect { onEvent(it) } }
        // Every saved language change is pushed into the main model, which the steps read. A
        // StateFlow also delivers its current value as soon as collection starts.
        lifecycleScope.launch { languageViewModel.languages.collect { model.setLanguages(it) } }
    }

    override fun onKeyboardChanged(keyboardHeight: Int, isVisible: Boolean) {
        super.onKeyboardChanged(keyboardHeight, isVisible)
        // A hidden keyboard reports height 0. For example, showing an 800 px keyboard and then
        // hiding it sets 800 and then 0.
        model.keyboardHeight.value = if (isVisible) keyboardHeight else 0
    }

    /**
     * Events not matched below fall through the when and are ignored.
     */
    private fun onEvent(event: Any) {
        when (event) {
            // The blocking alert stays up until an IdleEvent dismisses it.
            LoadingEvent -> showBlockAlert()
            IdleEvent -> dismissLoading()
            FinishEvent -> finish()
            is AgeConfirm -> AlertDialog.Builder(this)
                .setMessage(getString(WordingR.string.onboarding_age_confirm, event.age))
                .setPositiveButton(WordingR.string.onboarding_confirm) { _, _ -> model.submitBirth(event) }
                .setNegativeButton(WordingR.string.onboarding_cancel, null)
                .show()
            is BirthErrorEvent -> AlertDialog.Builder(this)
                .setMessage(event.error.message)
                .setPositiveButton(WordingR.string.onboarding_ok, null)
                .show()
            is BubbleTooShortEvent -> AlertDialog.Builder(this)
                .setMessage(WordingR.string.onboarding_bubble_short)
                .setPositiveButton(WordingR.string.onboarding_bubble_send_anyway) { _, _ -> model.sendBubble(true) }
                .setNegativeButton(WordingR.string.onboarding_bubble_edit, null)
                .show()
            // This is a plain acknowledgement: the user stays on the bubble step.
            BubbleRejectedEvent -> AlertDialog.Builder(this)
                .setMessage(WordingR.string.onboarding_bubble_rejected)
                .setPositiveButton(WordingR.string.onboarding_ok, null)
                .show()
        }
    }

    /** Asks whether to add the community to the chosen experience, then goes on. */
    fun promptOptions(step: OptionsStep) {
        // Both answers go to confirmExperience with this activity; the flag records whether the
        // user said yes.
        AlertDialog.Builder(this)
            .setMessage(WordingR.string.onboarding_community_prompt)
            .setPositiveButton(WordingR.string.onboarding_community_yes) { _, _ -> model.confirmExperience(this, true) }
            .setNegativeButton(WordingR.string.onboarding_community_no) { _, _ -> model.confirmExperience(this, false) }
            .show()
    }

    companion object {
        /** Opens onboarding when the signed-in user has some left; tells whether it did. */
        fun startIfPending(activity: Activity): Boolean {
            // This is the same session check onCreate makes. Returning false means nothing was
            // started and the caller keeps its own navigation.
            UserContext.session()?.userInfo?.value?.onboarding ?: return false
            activity.startActivity(Intent(activity, OnboardingActivity::class.java))
            return true
        }
    }
}
