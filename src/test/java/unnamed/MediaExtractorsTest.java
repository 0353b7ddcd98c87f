/*
 * Exercises two media3 extractor pieces with hand-built input. A program stream reader is driven
 * through readPosition, which requests seeks. The loop follows each seek by opening a new input at
 * the requested position, until the reader has read the pack headers near both ends and can report
 * the duration between their clock references. A caption setup creates one text track per caption
 * format through the sink and id generator, and stops with an exception at the first unsupported
 * MIME type. It then writes cc_data taken from SEI user data as samples on those tracks.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaExtractorsTest {

    /** Writes a pack header (start code, then the SCR base with its marker bits) at the offset. */
    private static void putPack(byte[] data, int at, long scr) {
        // Bytes at and at+1 are still zero from the new array, so these two complete the 00 00 01
        // BA pack start code.
        data[at + 2] = 1;
        data[at + 3] = (byte) 0xBA;
        int p = at + 4;
        // 0x44 sets the fixed bits and a marker, and the shifts place SCR bits 32..30 above that
        // marker and bits 29..28 below it.
        data[p] = (byte) (0x44 | ((scr >> 27) & 0x38) | ((scr >> 28) & 0x03));
        // SCR bits 27..20 fill this whole byte; the cast keeps only the low eight bits.
        data[p + 1] = (byte) (scr >> 20);
        // Bits 19..15 go into the top five bits, then a marker at 0x04, then bits 14..13 in the
        // low two.
        data[p + 2] = (byte) (0x04 | ((scr >> 12) & 0xF8) | ((scr >> 13) & 0x03));
        // SCR bits 12..5.
        data[p + 3] = (byte) (scr >> 5);
        // The last five SCR bits, 4..0, go on top, followed by the marker; the SCR extension stays
        // zero.
        data[p + 4] = (byte) (0x04 | ((scr << 3) & 0xF8));
        // The extension byte stays zero apart from the marker in its low bit.
        data[p + 5] = 0x01;
        // The mux rate bytes stay zero except for the two marker bits that end them, and the
        // stuffing length after them is zero.
        data[p + 8] = 0x03;
    }

    private static ExtractorInput inputAt(byte[] data, long position) {
        // A one-element array lets the lambda advance the read position, since captured locals
        // must be effectively final.
        int[] next = {(int) position};
        DataReader source = (buffer, offset, length) -> {
            // Past the last byte the reader reports end of input instead of a zero count.
            if (next[0] >= data.length) {
                return C.RESULT_END_OF_INPUT;
            }
            int count = Math.min(length, data.length - next[0]);
            System.arraycopy(data, next[0], buffer, offset, count);
            next[0] += count;
            return count;
        };
        // The input starts at the given absolute position and reports the whole array as its
        // length, so offsets after a seek stay absolute.
        return new DefaultExtractorInput(source, position, data.length);
    }

    @Test
    public void programStreamDurationSpansFirstAndLastScr() throws Exception {
        byte[] data = new byte[30000];
        // At the 90 kHz system clock these SCRs are 1 s and 3 s, so the expected duration is
        // 180000 ticks, which is 2 000 000 µs.
        putPack(data, 0, 90000L);
        putPack(data, 29000, 270000L);
        ProgramStreamReader reader = new ProgramStreamReader();
        List<Long> seeks = new ArrayList<>();
        ExtractorInput input = inputAt(data, 0);
        PositionHolder seek = new PositionHolder();
        // At most ten calls, so a reader that never starts fails the assertion instead of looping
        // forever.
        for (int i = 0; i < 10 && !reader.isStarted(); i++) {
            // A result of 1 means the reader asked for a seek; the position holder carries the
            // target, and a fresh input is opened there.
            if (reader.readPosition(input, seek) == 1) {
                seeks.add(seek.position);
                input = inputAt(data, seek.position);
            }
        }
        // The tail window (the last 20000 bytes) first, then the head.
        assertEquals(Arrays.asList(10000L, 0L), seeks);
        assertTrue(reader.isStarted());
        assertEquals(2_000_000L, reader.getDurationUs());
    }

    /**
     * Records what one track receives: each format, sample bytes fed from parsable arrays, and the
     * time from each sample's metadata.
     */
    private static final class RecordingOutput implements TrackOutput {
        final List<Format> formats = new ArrayList<>();
        final ByteArrayOutputStream samples = new ByteArrayOutputStream();
        final List<Long> sampleTimesUs = new ArrayList<>();

        @Override
        public void format(Format format) {
            formats.add(format);
        }

        @Override
        public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
            byte[] bytes = new byte[length];
            data.readBytes(bytes, 0, length);
            samples.write(bytes, 0, length);
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            sampleTimesUs.add(timeUs);
        }
    }

    /**
     * Hands out a fresh RecordingOutput for each track and remembers each id and type in creation
     * order.
     */
    private static final class RecordingSink implements ExtractorOutput {
        final List<int[]> tracks = new ArrayList<>();
        final List<RecordingOutput> outputs = new ArrayList<>();

        @Override
        public TrackOutput track(int id, int type) {
            tracks.add(new int[] {id, type});
            RecordingOutput output = new RecordingOutput();
            outputs.add(output);
            return output;
        }

        @Override
        public void endTracks() {
        }

        @Override
        public void seekMap(SeekMap seekMap) {
        }
    }

    private static Format caption(String mimeType, String language, int channel) {
        return new Format.Builder().setSampleMimeType(mimeType).setLanguage(language).setAccessibilityChannel(channel).build();
    }

    @Test
    public void captionTracksAreMadeFromTheFormatsUntilAnUnsupportedType() {
        CaptionTrackSetup setup = new CaptionTrackSetup(Arrays.asList(
                caption("application/cea-608", "en", 1), caption("text/vtt", "de", 2)));
        RecordingSink sink = new RecordingSink();
        try {
            // With these arguments the track ids come out as 1 then 3, and the first format id as
            // "7/1", as asserted below.
            setup.createOutputs(sink, new IdGenerator(7, 1, 2));
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Invalid closed caption MIME type provided: text/vtt", expected.getMessage());
        }
        assertArrayEquals(new int[] {1, C.TRACK_TYPE_TEXT}, sink.tracks.get(0));
        assertArrayEquals(new int[] {3, C.TRACK_TYPE_TEXT}, sink.tracks.get(1));
        Format made = sink.outputs.get(0).formats.get(0);
        assertEquals("7/1", made.id);
        assertEquals("application/cea-608", made.sampleMimeType);
        assertEquals("en", made.language);
        assertEquals(1, made.accessibilityChannel);
        // The rejected format's track was still created before the MIME type was checked, but it
        // never received a format.
        assertTrue(sink.outputs.get(1).formats.isEmpty());
    }

    @Test
    public void seiUserDataReachesTheCaptionTracks() {
        CaptionTrackSetup setup = new CaptionTrackSetup(Arrays.asList(caption("application/cea-608", "en", 1)));
        RecordingSink sink = new RecordingSink();
        setup.createOutputs(sink, new IdGenerator(Integer.MIN_VALUE, 0, 1));
        // One three-byte cc_data entry, which must reach the track unchanged as the sample data.
        byte[] ccData = {(byte) 0xFC, 0x14, 0x2C};
        // User data start code, "GA94", type code 3, then cc_data: process flag with one triple, em_data.
        byte[] userData = {0, 0, 1, (byte) 0xB2, 'G', 'A', '9', '4', 3, 0x41, (byte) 0xFF, ccData[0], ccData[1], ccData[2]};
        // The SEI time of 5000 µs becomes the sample time of the caption sample.
        setup.parseSeiData(5000L, new ParsableByteArray(userData));
        RecordingOutput output = sink.outputs.get(0);
        assertArrayEquals(ccData, output.samples.toByteArray());
        assertEquals(Arrays.asList(5000L), output.sampleTimesUs);

        byte[] otherData = userData.clone();
        // Changing the 'G' identifier byte leaves the payload unrecognized, so no second sample is
        // written.
        otherData[4] = 'X';
        setup.parseSeiData(6000L, new ParsableByteArray(otherData));
        assertEquals(Arrays.asList(5000L), output.sampleTimesUs);
    }
}
