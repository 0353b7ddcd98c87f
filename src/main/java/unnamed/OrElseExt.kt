package unnamed

/** The value, or the fallback's when it is null or empty. */
fun String?.orElse(fallback: () -> String?): String = orElse(this, fallback)
