package unnamed;

public interface MediaExtractorOutput {
    void initTracks(TimestampShifter timestampShifter, ExtractorSink extractorSink, TrackIdSource idSource);

    void seekMap(ByteReader reader);
}
