/*
 * Shows a profile detail fragment inside an activity set up for Material container-transform
 * shared-element transitions, handing the launching intent's extras to the fragment as its
 * arguments. After the base setup, it registers a lifecycle-bound gate and lifecycle observation
 * with the active controller, if one exists.
 */
package pdb.app.user.profile

import android.os.Bundle
import android.view.Window
import androidx.lifecycle.Lifecycle
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import pdb.app.base.ui.BaseActivity
import unnamed.LifecycleGate
import unnamed.activeController
import unnamed.applyWindowStyle
import unnamed.showFragment
import unnamed.withArgs

class ProfileDetailActivity : BaseActivity(true, false, false, true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this transition setup
        // runs before super.onCreate.
        this.window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        this.setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())
        // Shared elements stay in the view hierarchy instead of the window overlay during the
        // transition.
        this.window.sharedElementsUseOverlay = false

        super.onCreate(savedInstanceState)
        this.applyWindowStyle()
        this.showFragment(
            ProfileDetailFragment().withArgs { putAll(this@ProfileDetailActivity.intent.extras) },
            fragmentContainerId
        )
        // The gate only lets work through while this activity is resumed.
        activeController()?.addGate(
            LifecycleGate(this.lifecycle, {
                this@ProfileDetailActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            })
        )
        // Like the gate, this is skipped when activeController() returns null.
        activeController()?.observe(this.lifecycle)
    }
}
