/*
 * Gives fragments of the signed-in user's comment screens a layout and a lazily resolved view
 * model, plus a Glide request manager bound to this fragment. Its coroutine helper is bound to the
 * view's lifecycle, so jobs end when the view is destroyed. The helper may only be called while a
 * view exists.
 */
package pdb.app.profilebase

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pdb.app.common.UserViewModel

/**
 * A comment screen of the signed-in user: its layout, its view model (the activity's, shared with
 * the activity's other fragments, when [sharedViewModel]), and the user through [userViewModel].
 */
abstract class BaseUserCommentFragment<VM : UserViewModel>(
    @LayoutRes layoutId: Int,
    private val viewModelClass: Class<VM>,
    private val sharedViewModel: Boolean = false,
) : Fragment(layoutId) {
    /**
     * Resolved on first access. With sharedViewModel set, requireActivity means that access must
     * happen while the fragment is attached.
     */
    val viewModel: VM by lazy { obtainViewModel(viewModelClass, sharedViewModel) }

    val requestManager: RequestManager by lazy { Glide.with(this) }

    /**
     * The owner decides the instance: the activity gives one shared by all its fragments, this
     * fragment one of its own.
     */
    fun <T : ViewModel> obtainViewModel(type: Class<T>, shared: Boolean = false): T =
        ViewModelProvider(if (shared) requireActivity() else this)[type]

    /** The screen's view model also tells who the user is. */
    fun userViewModel(): UserViewModel = viewModel

    /** Runs the block while the view exists. */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = viewLifecycleOwner.lifecycleScope.launch(block = block)
}
