package pdb.app.community

/**
 * Maps the configured default tab key to the index of the selected community tab.
 */
class TabKeySetter(private val owner: HomeCommunityTabCompose) {
    suspend operator fun invoke(key: String?) {
        // Unknown or null keys fall back to index 1; "boards" maps to index 0.
        val value = when (key) {
            "following" -> 2
            "boards" -> 0
            "latest" -> 3
            else -> 1
        }
        owner.selectedTab.value = value
    }
}
