package unnamed

/** The common files' name for the app's log. */
typealias Logger = AppLog
