/*
 * Login-gated screen that shows AnalysisAddOrEditFragment. It passes in the profile id, plus the
 * optional analysis id, content and function list from the intent extras.
 */
package pdb.app.profilebase.analysis

import android.os.Bundle
import pdb.app.common.BaseUserActivity
import unnamed.ScreenOption
import unnamed.showFragment

class EditAnalysisActivity : BaseUserActivity(true), ScreenOption {

    override fun onLoginCreate(bundle: Bundle?) {
        // The profileId extra is required; if it is missing, requireNotNull throws
        // IllegalArgumentException.
        val profileId = requireNotNull(intent.getStringExtra("profileId"))
        showFragment(
            AnalysisAddOrEditFragment.newInstance(
                profileId,
                intent.getStringExtra("id"),
                intent.getStringExtra("content"),
                null,
                functions = intent.getParcelableArrayListExtra("functions")
            ),
            tag = null
        )
    }

    /**
     * Both supertypes provide isEnabled, so Kotlin requires an explicit choice; this uses
     * ScreenOption's.
     */
    override fun isEnabled(): Boolean = super<ScreenOption>.isEnabled()
}
