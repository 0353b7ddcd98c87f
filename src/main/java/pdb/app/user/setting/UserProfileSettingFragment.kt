package pdb.app.user.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.user.R
import pdb.app.user.databinding.FragmentUserProfileSettingBinding
import pdb.app.user.irl.UserProfileCardAdapter
import unnamed.AddItem
import unnamed.EmptyPlaceholder
import unnamed.PremiumItem
import unnamed.SettingState

/** The signed-in user's profile settings: the setting cells, the IRL card strip and its music. */
class UserProfileSettingFragment : Fragment() {
    lateinit var binding: FragmentUserProfileSettingBinding
    val stateLiveData = MutableLiveData<SettingState?>(SettingState())
    private val viewModel: UserProfileSettingViewModel by viewModels()
    private val adapter = UserProfileCardAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentUserProfileSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.cells.setContent { stateLiveData.observeAsState().value?.let { SettingCells(it) } }
        binding.rvStories.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.rvStories.adapter = adapter
        binding.rvStories.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(child: View) = child.setOnClickListener {
                // the add card hands on to the story editor, the upgrade card to the paywall
                when (adapter.getDataAt(binding.rvStories.getChildAdapterPosition(child))) {
                    is AddItem -> Router.tryRoute("pdb:///irl/story_editor")
                    is PremiumItem -> Router.tryRoute("pdb:///get_premium/0")
                    else -> Unit
                }
            }

            override fun onChildViewDetachedFromWindow(child: View) = Unit
        })
        binding.irlMusicAction.setOnClickListener { Router.tryRoute("pdb:///irl/music") }
        binding.tvIRLPreview.setOnClickListener { Router.tryRoute("pdb:///irl/preview") }
        viewLifecycleOwner.lifecycleScope.launch {
            val data = viewModel.load(requireContext())
            if (data != null) {
                stateLiveData.value = stateLiveData.value?.copy(
                    avatarUrl = data.avatarUrl, coverUrl = data.coverUrl, audio = data.audio, tags = data.tags.orEmpty()
                )
                adapter.setDatas(viewModel.cards)
            }
            UiStateUpdater(this@UserProfileSettingFragment).update(viewModel.content)
            viewModel.userInfo.filterNotNull().collect(BioCollector(FlowCollector { bio ->
                stateLiveData.value = stateLiveData.value?.copy(bio = bio)
            }))
        }
    }
}

@Composable
private fun SettingCells(state: SettingState) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        SettingCell(R.string.user_setting_avatar) { with(AvatarContent(state)) { drawAvatar() } }
        SettingCell(R.string.user_setting_cover) { with(CoverContent(state)) { drawCover() } }
        SettingCell(R.string.user_setting_voice) { with(AudioPlayerContent(state)) { drawAudio() } }
        SettingCell(R.string.user_setting_tags) {
            if (state.tags.isEmpty()) EmptyPlaceholder() else with(TagFlowContent(state)) { drawTagFlow() }
        }
        SettingCell(R.string.user_setting_bio) { TextOrPlaceholder(state.bio) }
        SettingCell(R.string.user_setting_work) { TextOrPlaceholder(state.workDisplay) }
        SettingCell(R.string.user_setting_institution) { TextOrPlaceholder(state.institutionDisplay) }
    }
}

@Composable
private fun SettingCell(label: Int, value: @Composable BoxScope.() -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(label), color = colorResource(pdb.app.base.R.color.gray_01), fontSize = 15.sp)
        Box(Modifier.weight(1f).padding(start = 16.dp), contentAlignment = Alignment.CenterEnd, content = value)
    }
}

@Composable
private fun TextOrPlaceholder(text: String?) {
    if (text.isNullOrEmpty()) EmptyPlaceholder() else Text(text, color = colorResource(pdb.app.base.R.color.gray_01), fontSize = 14.sp)
}
