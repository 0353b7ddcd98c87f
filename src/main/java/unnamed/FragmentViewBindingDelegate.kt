package unnamed

/** The Discover page's name for [FragmentViewBinding]. */
typealias FragmentViewBindingDelegate<T> = FragmentViewBinding<T>
