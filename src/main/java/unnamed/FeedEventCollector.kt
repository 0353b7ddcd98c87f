package unnamed

import androidx.lifecycle.LifecycleOwner

internal fun FeedEventCollector(lifecycleOwner: LifecycleOwner, storyFeedBinder: StoryFeedBinder) {
    // Forwards every status update to the binder while the owner is active
    AppStateCenter.getInstance().getStatusUpdates().observe(lifecycleOwner) { event ->
        handleEvent(storyFeedBinder, event)
    }
}

private fun handleEvent(storyFeedBinder: StoryFeedBinder, event: AppStatus.Update) {
    // Each update is passed straight through to the more-info entry, with no filtering or
    // deduplication.
    storyFeedBinder.updateMoreInfoEntry(event)
}
