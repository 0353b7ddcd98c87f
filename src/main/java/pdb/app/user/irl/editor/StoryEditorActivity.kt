package pdb.app.user.irl.editor

import android.os.Bundle
import pdb.app.base.ui.BaseActivity
import unnamed.showFragment

/** The host of the story editor (Router: pdb:///irl/story_editor). */
class StoryEditorActivity : BaseActivity(fragmentContainer = true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) showFragment(StoryEditorFragment(), tag = null)
    }
}
