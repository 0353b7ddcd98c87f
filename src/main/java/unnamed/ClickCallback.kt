package unnamed

/** A one-shot callback that gets a result and answers whether it handled it. */
typealias ClickCallback = (Boolean) -> Boolean?
