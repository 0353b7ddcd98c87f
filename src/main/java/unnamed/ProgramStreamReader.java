/*
 * Finds a program stream's duration from two system clock reference values: the last one in the
 * input's final bytes and the first one in its opening bytes. readPosition is called repeatedly,
 * and each call either requests a seek by setting the PositionHolder and returning 1, or completes
 * one step and returns 0. searchBackward and scanned record which step comes next, and skipToStart
 * ends the work by marking the reader started.
 */
package unnamed;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.PositionHolder;
import java.io.IOException;

/**
 * Facilitates the extraction of data from the program stream container format.
 */
public final class ProgramStreamReader {

    /**
     * Built with first sample time 0, so the first adjusted clock value becomes the zero point.
     */
    public final TimestampAdjuster timestampAdjuster = new TimestampAdjuster(0L);
    public final ParsableByteArray scratchBuffer = new ParsableByteArray();
    /**
     * TIME_UNSET means the value was not found; durationUs stays unset unless both ends are found.
     */
    public long firstScrUs = TIME_UNSET;
    public long lastScrUs = TIME_UNSET;
    public long durationUs = TIME_UNSET;
    public boolean scanned;
    public boolean started;
    public boolean searchBackward;

    /**
     * Returns the timestamp adjuster of the reader.
     */
    public final TimestampAdjuster getTimestampAdjuster() {
        return timestampAdjuster;
    }

    /**
     * Returns whether the reader has been reset to the start of the input.
     */
    public final boolean isStarted() {
        return started;
    }

    /**
     * Returns the duration of this stream.
     */
    public final long getDurationUs() {
        return durationUs;
    }


    /**
     * Returns 0, the continue result, after emptying the scratch buffer; reaching it with
     * durationUs still unset means no duration could be found.
     */
    public final int skipToStart(ExtractorInput input) {
        scratchBuffer.reset(Util.EMPTY_BYTE_ARRAY, 0);
        started = true;
        input.resetPeekPosition();
        return 0;
    }

    /**
     * Steps run in order: a tail scan, then a head scan, then the duration step, and each scan
     * peeks only once the input sits at the position it asked for.
     */
    public final int readPosition(ExtractorInput input, PositionHolder position) throws IOException {
        if (searchBackward) {
            if (lastScrUs == TIME_UNSET) {
                return skipToStart(input);
            }
            if (!scanned) {
                int bytesToSearch = (int) Math.min(MAX_SEARCH_LENGTH, input.getLength());
                long searchStartPosition = 0;
                // Peeking starts at the current read position, so the reader first asks the caller
                // to seek to offset 0 and does the scan on the next call.
                if (input.getPosition() != searchStartPosition) {
                    position.position = searchStartPosition;
                    return 1;
                }
                scratchBuffer.reset(bytesToSearch);
                input.resetPeekPosition();
                input.peekFully(scratchBuffer.getData(), 0, bytesToSearch);
                long scrUs = TIME_UNSET;
                ParsableByteArray buffer = scratchBuffer;
                int start = buffer.getPosition();
                // Stopping three bytes short keeps the four-byte read at pos inside the buffer.
                int limit = buffer.limit() - 3;
                for (int pos = start; pos < limit; ++pos) {
                    if (readIntBE(buffer.getData(), pos) == PACK_START_CODE) {
                        buffer.setPosition(pos + 4);
                        long scr = readScrTimestamp(buffer);
                        if (scr != TIME_UNSET) {
                            scrUs = scr;
                            break;
                        }
                    }
                }
                // scanned is set even when nothing matched, so the head is never scanned twice.
                firstScrUs = scrUs;
                scanned = true;
                return 0;
            }

            if (firstScrUs == TIME_UNSET) {
                return skipToStart(input);
            }
            long startUs = timestampAdjuster.adjustTsTimestamp(firstScrUs);
            // The stored values are 90 kHz ticks that the adjuster turns into microseconds, and
            // the end is adjusted after the start so it counts as later even if the 33-bit clock
            // wrapped. A first value of 90000 ticks and a last of 990000 give a duration of
            // 10000000 microseconds.
            long endUs = timestampAdjuster.adjustTsTimestampGreaterThanPreviousTimestamp(lastScrUs);
            durationUs = endUs - startUs;
            return skipToStart(input);
        } else {
            long inputLength = input.getLength();
            int bytesToSearch = (int) Math.min(MAX_SEARCH_LENGTH, inputLength);
            // A 50000-byte input is searched from offset 30000; an 8000-byte input is searched
            // whole from 0.
            long searchStartPosition = inputLength - bytesToSearch;
            if (input.getPosition() != searchStartPosition) {
                position.position = searchStartPosition;
                return 1;
            }
            scratchBuffer.reset(bytesToSearch);
            input.resetPeekPosition();
            input.peekFully(scratchBuffer.getData(), 0, bytesToSearch);
            long scrUs = TIME_UNSET;
            ParsableByteArray buffer = scratchBuffer;
            int start = buffer.getPosition();
            int limit = buffer.limit() - 4;
            // Walking down from the last full four-byte window finds the latest pack header first.
            for (int pos = limit; pos >= start; --pos) {
                if (readIntBE(buffer.getData(), pos) == PACK_START_CODE) {
                    buffer.setPosition(pos + 4);
                    long scr = readScrTimestamp(buffer);
                    if (scr != TIME_UNSET) {
                        scrUs = scr;
                        break;
                    }
                }
            }
            lastScrUs = scrUs;
            searchBackward = true;
            return 0;
        }
    }


    /**
     * Fully parses the MPEG-2 PS timestamp and checks the SCR marker bits.
     */
    public static long readScrTimestamp(ParsableByteArray scratch) {
        int startPosition = scratch.getPosition();
        // Needs the six clock bytes plus the three program mux rate bytes, whose last two bits are
        // markers too.
        if (scratch.bytesLeft() < 9) {
            return TIME_UNSET;
        }
        byte[] scrBytes = new byte[9];
        scratch.readBytes(scrBytes, 0, 9);
        scratch.setPosition(startPosition);

        // Marker bits must be 0b01
        if ((scrBytes[0] & 0b11000100) != 0b01000100) {
            return TIME_UNSET;
        }

        // Check the marker bits of the remaining fields
        if ((scrBytes[2] & 0x04) != 0x04 || (scrBytes[4] & 0x04) != 0x04 || (scrBytes[5] & 0x01) != 0x01 || (scrBytes[8] & 0x03) != 0x03) {
            return TIME_UNSET;
        }
        // Reassemble the SCR base from its split fields
        return ((scrBytes[0] & 0x38L) >> 3) << 30
                | (scrBytes[0] & 0x03L) << 28
                | (scrBytes[1] & 0xFFL) << 20
                | ((scrBytes[2] & 0xF8L) >> 3) << 15
                | (scrBytes[2] & 0x03L) << 13
                | (scrBytes[3] & 0xFFL) << 5
                | (scrBytes[4] & 0xF8L) >> 3;
    }


    /**
     * The caller must keep offset + 3 inside data; the bytes 00 00 01 BA read as PACK_START_CODE.
     */
    public static final int readIntBE(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24
                | (data[offset + 1] & 0xFF) << 16
                | (data[offset + 2] & 0xFF) << 8
                | (data[offset + 3] & 0xFF);
    }

    private static final int PACK_START_CODE = 0x1BA;
    /**
     * Same value as media3's C.TIME_UNSET.
     */
    private static final long TIME_UNSET = -9223372036854775807L;
    private static final long MAX_SEARCH_LENGTH = 20000L;
}
