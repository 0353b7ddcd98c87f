package pdb.app.repo.ai

import androidx.lifecycle.ViewModel

/** The AI friend's view model, handed to the more actions of a comment. */
class AIFriendAPIModel : ViewModel()
