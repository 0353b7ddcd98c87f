package pdb.app.user.subconscious

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseActivity
import pdb.app.common.UserContext
import unnamed.FortuneApi
import unnamed.FortuneReadEvent
import unnamed.callApi
import unnamed.handleError

/** The subconscious (fortune) screen of the signed-in user, opened by the link pdb:///subconscious. */
class SubconsciousActivity : BaseActivity() {
    private val viewModel: SubconsciousViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val user = UserContext.get()
        if (savedInstanceState == null) viewModel.startSession(user.userId())
        // a read answer is reported to the server, which then no longer counts it as unread
        lifecycleScope.launch {
            user.events().subscribe { event ->
                if (event is FortuneReadEvent) callApi(FortuneApi::class.java) { it.read(event.id) }.error.handleError(false)
            }
        }
        // the MBTI type, bio and education are added in the profile settings
        setContent { SubconsciousScreen(viewModel, ::requestNotificationPermission, Router::toUserProfileSetting) }
    }
}
