package unnamed;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.extractor.ExtractorOutput;

/**
 * Two-method contract: initTracks receives a timestamp adjuster, an extractor output and an id
 * generator, and seekMap receives a byte reader.
 */
public interface MediaExtractorOutput {
    void initTracks(TimestampAdjuster timestampShifter, ExtractorOutput extractorSink, IdGenerator idSource);

    void seekMap(ParsableByteArray reader);
}
