/*
 * Binds FragmentStoryEditorBinding to a fragment's current view, usable as a
 * Fragment-to-ViewBinding function.
 */
package pdb.app.user.irl.editor

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.user.databinding.FragmentStoryEditorBinding

class StoryEditorBindingProvider : (Fragment) -> ViewBinding {

    fun bindView(fragment: Fragment): ViewBinding = fragment.requireView().let { v ->
        when (v) {
            is StateLayout -> {
                // For a StateLayout root the inner content view is bound; if it is null, the root
                // itself is bound, as in the else branch.
                val target = v.contentView() ?: fragment.requireView()
                FragmentStoryEditorBinding.bind(target)
            }
            else -> {
                FragmentStoryEditorBinding.bind(fragment.requireView())
            }
        }
    }

    override fun invoke(fragment: Fragment): ViewBinding = bindView(fragment)
}
