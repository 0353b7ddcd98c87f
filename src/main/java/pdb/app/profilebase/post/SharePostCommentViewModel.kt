/*
 * Carries comment changes from the reply thread to the post screen. With no replay, only a
 * collector present at emit time sees an event, and a buffer of 16 lets tryEmit succeed while that
 * collector lags.
 */
package pdb.app.profilebase.post

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import unnamed.CommentUpdatedEvent

/** Shared by the post screen and its reply thread: the comment changes the thread makes. */
class SharePostCommentViewModel : ViewModel() {
    private val updates = MutableSharedFlow<CommentUpdatedEvent>(extraBufferCapacity = 16)

    fun commentUpdates(): Flow<CommentUpdatedEvent> = updates

    fun update(event: CommentUpdatedEvent) {
        updates.tryEmit(event)
    }
}
