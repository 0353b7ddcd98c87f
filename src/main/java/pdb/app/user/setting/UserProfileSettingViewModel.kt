package pdb.app.user.setting

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import pdb.app.common.UserContext
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.user.InstitutionData
import pdb.app.repo.user.WorkBody
import pdb.app.user.ProfileSettings
import pdb.app.user.R
import pdb.app.user.UserCenterApi
import pdb.app.user.irl.BioCollector
import unnamed.AddItem
import unnamed.CardItem
import unnamed.ImageItem
import unnamed.IrlPreview
import unnamed.ListState
import unnamed.PremiumItem
import unnamed.UserInfo
import unnamed.callApi
import unnamed.handleError

/** The signed-in user's profile settings, loaded from the server. */
class UserProfileSettingViewModel : ViewModel() {
    /** What the settings views follow (see UiStateUpdater). */
    class Content {
        val workFlow = MutableLiveData<WorkBody>()
        val institutionFlow = MutableLiveData<InstitutionData>()
        var previews: List<Any>? = null
        val listState = MutableLiveData(ListState.NONE)
        val irlTrackFlow = MutableLiveData<IRLTrack?>()
        val musicFlow = MutableLiveData<Boolean>()
    }

    val content = Content()
    val userInfo = MutableStateFlow<UserInfo?>(null)

    /** The IRL card strip: the cards, the add card, and the upgrade card without premium. */
    var cards: List<CardItem> = emptyList()
        private set

    /** Loads the settings; null (and the list in ERROR) when the server gives none. */
    suspend fun load(context: Context): ProfileSettings? {
        content.listState.value = ListState.LOADING
        val result = runCatching { callApi(UserCenterApi::class.java) { it.profileSettings(UserContext.currentUid()) } }
        val data = result.getOrNull()?.takeIf { !it.error.handleError() }?.data
        if (data == null) {
            content.listState.value = ListState.ERROR
            return null
        }
        val cardFields = data.cards.orEmpty()
        val bios = mutableListOf<String>()
        cardFields.asFlow().collect(BioCollector { bios += it })
        cards = cardFields.mapIndexed { i, card -> ImageItem(card, bios[i].isNotEmpty()) } +
            AddItem(null, null, true, cardFields.isEmpty(), cardFields.isEmpty(), context.getString(R.string.user_card_add)) +
            listOfNotNull(PremiumItem(context.getString(R.string.user_card_upgrade)).takeIf { !data.premium })
        content.previews = cardFields.map { IrlPreview(it) }
        content.workFlow.value = data.work
        content.institutionFlow.value = data.institution
        content.irlTrackFlow.value = data.track
        content.musicFlow.value = data.music
        content.listState.value = ListState.SUCCESS
        userInfo.value = data.user
        return data
    }
}
