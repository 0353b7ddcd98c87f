package unnamed

/** The screen that shows the premium banner. */
enum class PremiumType { Subcategory, ContextSearch, Visitor, RequestChat }
