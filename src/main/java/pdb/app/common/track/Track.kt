package pdb.app.common.track

import unnamed.track

/** The analytics events of posts and users. */
object Track {
    fun trackSaveToCollection(boardId: String, boardName: String) = board("saveToCollection", boardId, boardName)

    fun trackUpVote(boardId: String, boardName: String) = board("upVote", boardId, boardName)

    fun trackDownVote(boardId: String, boardName: String) = board("downVote", boardId, boardName)

    fun trackFollowUser(userId: String) = track("followUser") { putString("userId", userId) }

    private fun board(name: String, boardId: String, boardName: String) = track(name) {
        putString("boardId", boardId)
        putString("boardName", boardName)
    }
}
