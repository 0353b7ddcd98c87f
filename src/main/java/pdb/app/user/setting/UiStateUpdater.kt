/*
 * Binds a UserProfileSettingFragment's views and its stateLiveData to the view model's Content.
 * update sets the IRL preview eye and its label once, and passes handlers to observe or
 * observeNullable for the work, institution, IRL track, list state and music flows. The IRL
 * background, stories list and music action are shown only when the list state is SUCCESS, and the
 * music action also needs the music flow to be true. Both the listState and musicFlow handlers
 * apply that same rule, and each writes the result into musicActionHidden.
 */
package pdb.app.user.setting

import android.view.View.GONE
import android.view.View.VISIBLE
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.irl.IRLTrackFormatter
import pdb.app.repo.user.InstitutionData
import pdb.app.repo.user.WorkBody
import pdb.app.wording.R
import unnamed.IrlPreview
import unnamed.ListState
import unnamed.observe
import unnamed.observeNullable
import unnamed.orElse

class UiStateUpdater(
    private val fragment: UserProfileSettingFragment
) {
    fun update(content: UserProfileSettingViewModel.Content) {
        content.workFlow.observe { applyWorkDisplay(fragment, it) }
        content.institutionFlow.observe { applyInstitutionDisplay(fragment, it) }
        // This is computed once, at call time, not observed. The eye shows only if the first
        // preview is an IrlPreview and the list is SUCCESS; a null or empty previews list hides
        // it.
        fragment.binding.ivPreviewEye.visibility = if (
            content.previews?.firstOrNull() is IrlPreview &&
            content.listState.value == ListState.SUCCESS
        ) VISIBLE else GONE

        // The label always follows the eye's visibility.
        fragment.binding.tvIRLPreview.visibility =
            if (fragment.binding.ivPreviewEye.visibility != VISIBLE) GONE else VISIBLE

        content.irlTrackFlow.observeNullable { bindIrlTrack(fragment, it) }
        content.listState.observe { updateIrlViews(fragment, content, it) }
        content.musicFlow.observe { updateMusicAction(fragment, content, it) }
    }

    companion object {
        private fun updateIrlViews(
            fragment: UserProfileSettingFragment,
            content: UserProfileSettingViewModel.Content,
            listState: ListState
        ) {
            fragment.binding.bgIRL.visibility =
                if (listState == ListState.SUCCESS) VISIBLE else GONE
            // rvStories copies bgIRL, so both are visible only on SUCCESS.
            fragment.binding.rvStories.visibility =
                if (fragment.binding.bgIRL.visibility == VISIBLE) VISIBLE else GONE
            fragment.binding.irlMusicAction.visibility =
                if (listState == ListState.SUCCESS && content.musicFlow.value == true) {
                    VISIBLE
                } else {
                    GONE
                }
            // If stateLiveData holds null, copy is skipped and the value stays null; otherwise
            // musicActionHidden becomes true whenever the action is GONE.
            fragment.stateLiveData.value = fragment.stateLiveData
                .value
                ?.copy(musicActionHidden = fragment.binding.irlMusicAction.visibility != VISIBLE)
        }

        private fun updateMusicAction(
            fragment: UserProfileSettingFragment,
            content: UserProfileSettingViewModel.Content,
            visible: Boolean
        ) {
            // Example: a music value of true while the list is still loading keeps the action GONE
            // until listState reports SUCCESS.
            fragment.binding.irlMusicAction.visibility =
                if (visible && content.listState.value == ListState.SUCCESS) VISIBLE else GONE
            fragment.stateLiveData.value = fragment.stateLiveData
                .value
                ?.copy(
                    musicActionHidden = fragment.binding.irlMusicAction.visibility != VISIBLE
                )
        }

        private fun applyWorkDisplay(fragment: UserProfileSettingFragment, workBody: WorkBody) {
            // A null display leaves stateLiveData unchanged, so the earlier workDisplay is kept
            // rather than cleared.
            workBody.display?.let { fragment.stateLiveData.value = fragment.stateLiveData.value?.copy(workDisplay = it) }
        }

        private fun applyInstitutionDisplay(fragment: UserProfileSettingFragment, data: InstitutionData) {
            data.display?.let { fragment.stateLiveData.value = fragment.stateLiveData.value?.copy(institutionDisplay = it) }
        }

        private fun bindIrlTrack(fragment: UserProfileSettingFragment, irlTrack: IRLTrack?) {
            // With no track, the action gets the "not added" string and false; with a track, it
            // gets the formatted track text and true.
            fragment.binding.irlMusicAction.setup(
                irlTrack?.let { IRLTrackFormatter.format(it) }.orElse { fragment.notAddedText() },
                irlTrack != null,
            )
        }

        private fun UserProfileSettingFragment.notAddedText(): String {
            return getString(R.string.common_not_added)
        }
    }
}
