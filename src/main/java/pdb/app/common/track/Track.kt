package pdb.app.common.track

import unnamed.track

/** The analytics events of posts and users. */
object Track {
    /** The paywall was opened, from that place. */
    fun paywallOpen(from: String) = track("paywallOpen") { putString("from", from) }

    fun trackSaveToCollection(boardId: String, boardName: String) = board("saveToCollection", boardId, boardName)

    fun trackUpVote(boardId: String, boardName: String) = board("upVote", boardId, boardName)

    fun trackDownVote(boardId: String, boardName: String) = board("downVote", boardId, boardName)

    fun trackFollowUser(userId: String) = track("followUser") { putString("userId", userId) }

    fun trackEnterChat(uid: String) = user("enterChat", uid)

    fun trackAcceptRequest(uid: String) = user("acceptRequest", uid)

    fun trackIgnoreRequest(uid: String) = user("ignoreRequest", uid)

    fun trackBlock(uid: String) = user("blockUser", uid)

    fun trackSendImage(uid: String) = user("sendImage", uid)

    fun trackSendText(uid: String, length: Int) = track("sendText") {
        putString("userId", uid)
        putInt("length", length)
    }

    /** The premium sheet was shown because the free chat requests are used up. */
    fun premiumLimitPromptShown() = track("premiumLimitPromptShown")

    private fun user(name: String, uid: String) = track(name) { putString("userId", uid) }

    private fun board(name: String, boardId: String, boardName: String) = track(name) {
        putString("boardId", boardId)
        putString("boardName", boardName)
    }
}
