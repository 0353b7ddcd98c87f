package unnamed

/** An event of the app's bus; [createTime] is when it is read, by default. */
interface TimedEvent {
    fun createTime(): Long = System.currentTimeMillis()
}
