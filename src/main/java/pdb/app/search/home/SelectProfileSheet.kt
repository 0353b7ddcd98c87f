package pdb.app.search.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.search.R
import pdb.app.search.discover.DiscoverApi
import pdb.app.search.discover.DiscoverProfile
import unnamed.callApi
import unnamed.handleError

/** Picks a profile from the server's list; the pick opens the feature it was asked for ("source") with it. */
class SelectProfileSheet : BottomSheetDialogFragment() {
    /**
     * The list starts empty, so the sheet shows only its title until a fetch succeeds, and keeps
     * showing only the title if the fetch fails.
     */
    private val profiles = mutableStateOf<List<DiscoverProfile>>(emptyList())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                Column(Modifier.fillMaxWidth().background(Color.White).padding(16.dp)) {
                    Text(stringResource(R.string.discover_pick_profile), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // Each row shows the localized name and the type, separated by two spaces.
                    // With no type, the text ends in those spaces.
                    profiles.value.forEach { profile ->
                        Text(
                            "${profile.name()}  ${profile.mbti().orEmpty()}",
                            Modifier.fillMaxWidth().clickable { pick(profile) }.padding(vertical = 12.dp),
                        )
                    }
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no signed-in user the list is never fetched.
        val user = UserContext.getOrNull() ?: return
        // The fetch runs in the view's lifecycle scope, so it is cancelled when the sheet's view
        // is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // Any exception becomes null. An error result goes to handleError, and the list is
            // replaced only when handleError returns false.
            val result = runCatching { callApi(DiscoverApi::class.java) { it.profiles(user.userId()) } }.getOrNull()
            if (result != null && !result.error.handleError()) profiles.value = result.data
        }
    }

    private fun pick(profile: DiscoverProfile) {
        Router.tryRoute("pdb:///${requireArguments().getString("source")}/${profile.id()}")
        // Allowing state loss lets the dismiss go through even after the host has saved its state.
        dismissAllowingStateLoss()
    }

    companion object {
        /**
         * This is the way to create the sheet, since pick needs the "source" argument it sets.
         */
        fun newInstance(source: String): DialogFragment = SelectProfileSheet().apply { arguments = bundleOf("source" to source) }
    }
}
