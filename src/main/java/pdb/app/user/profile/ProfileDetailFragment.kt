package pdb.app.user.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.repo.irl.IRLTrack
import pdb.app.user.databinding.ItemProfileFeedComposeBinding
import unnamed.FeedEventCollector
import unnamed.IrlService
import unnamed.Prefs
import unnamed.StoryFeedBinder
import unnamed.callApi
import unnamed.handleError

/**
 * The profile that the arguments name ("id"): its story card. A viewer with no stories of their own
 * sees the first story only; the others are blurred under an alert that asks for a photo.
 */
class ProfileDetailFragment : Fragment() {
    private lateinit var binder: StoryFeedBinder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ItemProfileFeedComposeBinding.inflate(inflater, container, false)
        binder = StoryFeedBinder(
            binding,
            onEditProfile = { Router.toUserProfileSetting() },
            onScroll = {},
            onRequestToEditProfile = { Router.toUserProfileSetting() },
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val userContext = UserContext.get()
        IRLTrack.setMuted(Prefs.getBoolean("IRLVolumeMuted${userContext.userId()}"))
        binder.bindUserContext(viewLifecycleOwner, userContext)
        viewLifecycleOwner.lifecycleScope.launch {
            val id = requireArguments().getString("id").orEmpty()
            val result = callApi(ProfileApi::class.java) { it.storyTrack(id) }
            if (result.error.handleError()) return@launch
            val irl = userContext.getService(IrlService::class.java)
            if (id != userContext.userId() && runCatching { irl.refresh() }.onFailure { ensureActive() }.isSuccess && irl.storyCount() == 0) {
                binder.setBlurLimitIndex(1)
            }
            val track = result.data.toTrack()
            binder.currentTrack = track
            binder.pagerController.start(track.stories.size, track.id)
            FeedEventCollector(viewLifecycleOwner, binder)
        }
    }

    override fun onDestroyView() {
        binder.pagerController.stop()
        super.onDestroyView()
    }
}
