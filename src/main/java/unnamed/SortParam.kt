package unnamed

/** The order of a comment list, as the server takes it. */
class SortParam(val value: String)

/** The sort bar's option ids: 0 default (most voted), 1 newest first, 5 oldest first. */
fun toSortParam(id: Int): SortParam = SortParam(
    when (id) {
        1 -> "new"
        5 -> "old"
        else -> "default"
    }
)
