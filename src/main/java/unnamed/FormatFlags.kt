package unnamed

/** The flags of a [ListFormat]. */
enum class FormatFlags { DEFAULT }
