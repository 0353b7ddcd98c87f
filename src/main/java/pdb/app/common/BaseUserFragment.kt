/*
 * Gives user screens a fragment base: a layout set through the Fragment constructor, a lazily made
 * view model, the current session and a coroutine helper tied to the view.
 */
package pdb.app.common

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A fragment of the signed-in user's: its layout, its view model (the activity's, shared by the
 * activity's fragments, when [sharedViewModel]) and the user's session.
 */
abstract class BaseUserFragment<VM : ViewModel>(
    @LayoutRes layoutId: Int,
    private val viewModelClass: Class<VM>,
    private val sharedViewModel: Boolean,
) : Fragment(layoutId) {
    /**
     * The first access must come after the fragment is attached; requireActivity throws before
     * that.
     */
    val viewModel: VM by lazy {
        ViewModelProvider(if (sharedViewModel) requireActivity() else this)[viewModelClass]
    }

    fun userContext(): UserContext = UserContext.get()

    /** Runs the block while the view exists. */
    fun launchOnView(block: suspend CoroutineScope.() -> Unit): Job = viewLifecycleOwner.lifecycleScope.launch(block = block)
}
