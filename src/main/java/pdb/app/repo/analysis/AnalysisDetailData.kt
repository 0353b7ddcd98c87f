/*
 * Holds one analysis, with a default for every field, and serves it through AnalysisItem's
 * methods. content is mutable, so editContent changes the text in place and characterCount follows
 * it.
 */
package pdb.app.repo.analysis

import unnamed.AnalysisItem

/** One analysis of a profile, as the server sends it: its text and the cognitive functions it names. */
class AnalysisDetailData(
    private val id: String = "",
    var content: String = "",
    private val createdAt: Long = 0,
    private val functions: List<String>? = null,
) : AnalysisItem {
    /** How a list shows it (2: the user's own, just saved). */
    var viewType: Int = 0

    override fun id(): String = id
    override fun content(): CharSequence = content
    override fun timestamp(): Long = createdAt
    /**
     * Counts UTF-16 units, so an emoji usually counts as two.
     */
    override fun characterCount(): Int = content.length
    override fun editContent(content: String) {
        this.content = content
    }

    /**
     * Null functions read as an empty list.
     */
    fun functionList(): List<String> = functions.orEmpty()
}
