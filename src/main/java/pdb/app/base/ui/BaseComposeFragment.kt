/*
 * Hosts a Compose screen in a fragment: onCreateView wraps the subclass's content in a
 * ComposeView, and the helpers give that screen view models and coroutines. launchInViewScope
 * needs a live view, because viewLifecycleOwner throws before onCreateView and after
 * onDestroyView. Its jobs are cancelled when the view is destroyed. Subclasses supply content and
 * may override onScreenReady.
 */
package pdb.app.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** A fragment whose view is a ComposeView showing [content]. */
abstract class BaseComposeFragment : Fragment() {
    abstract val content: @Composable () -> Unit

    /**
     * content is read here, once for each view creation, so the subclass must have it ready before
     * the view is made.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent(content) }

    /** The screen is shown in front. */
    open fun onScreenReady() {}

    /** The view model of the class: the activity's when [activityScope], else this fragment's own. */
    fun obtainViewModel(type: Class<out ViewModel>, activityScope: Boolean): ViewModel =
        ViewModelProvider(if (activityScope) requireActivity() else this)[type]

    /** Runs the block while the fragment's view lives. */
    fun launchInViewScope(block: suspend CoroutineScope.() -> Unit): Job =
        viewLifecycleOwner.lifecycleScope.launch(block = block)
}
