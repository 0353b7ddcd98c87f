package unnamed

/** A callback on a pair of values. */
typealias BiValueAction<A, B> = (A, B) -> Any?
