package unnamed;

/**
 * Start and end times of a timed step, in milliseconds.
 */
public final class TimingInfo {
    private final long startTime;

    private final long endTime;

    public TimingInfo(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long startTime() {
        return startTime;
    }

    public long endTime() {
        return endTime;
    }
}
