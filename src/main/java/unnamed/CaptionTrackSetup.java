/*
 * Sets up CEA-608/708 closed-caption text tracks and feeds them caption bytes taken from SEI
 * payloads. createOutputs creates one text track for each Format in the list, copies the caption
 * fields into a new Format and fills the outputs array. parseSeiData then hands that array to
 * CeaUtil.consumeCcData. The array is sized from the list at construction, so tracks and outputs
 * share indexes, and parseSeiData relies on createOutputs having filled it.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.CeaUtil;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.TrackOutput;
import java.util.List;

public final class CaptionTrackSetup {
    public final List tracks;
    public final TrackOutput[] outputs;

    public CaptionTrackSetup(List list) {
        this.tracks = list;
        this.outputs = new TrackOutput[list.size()];
    }

    public final void parseSeiData(long timeUs, ParsableByteArray reader) {
        // Nine bytes cover the 4-byte start code, the 4-byte identifier and the 1-byte type code;
        // shorter input is skipped without reading.
        if (reader.bytesLeft() >= 9) {
            int startCode = reader.readInt();
            int identifier = reader.readInt();
            int typeCode = reader.readUnsignedByte();
            // 0x1B2 user data start code, "GA94" identifier, type code 3
            if (startCode == 434 && identifier == CeaUtil.USER_DATA_IDENTIFIER_GA94 && typeCode == CeaUtil.USER_DATA_TYPE_CODE_MPEG_CC) {
                CeaUtil.consumeCcData(timeUs, reader, this.outputs);
            }
        }
    }

    public final void createOutputs(ExtractorOutput sink, IdGenerator idSource) {
        boolean isCaptionMimeType;
        for (int i = 0; i < this.outputs.length; i++) {
            // A new id is generated before each track is requested, so each caption track receives
            // its own id.
            idSource.generateNewId();
            TrackOutput output = sink.track(idSource.getId(), C.TRACK_TYPE_TEXT);
            Format format = (Format) this.tracks.get(i);
            String mimeType = format.sampleMimeType;
            if (!"application/cea-608".equals(mimeType) && !"application/cea-708".equals(mimeType)) {
                isCaptionMimeType = false;
            } else {
                isCaptionMimeType = true;
            }
            // A MIME type other than CEA-608 or CEA-708 throws IllegalArgumentException here,
            // after the sink has already been asked for that track.
            Assertions.checkArgument(isCaptionMimeType, "Invalid closed caption MIME type provided: ".concat(String.valueOf(mimeType)));
            Format.Builder builder = new Format.Builder();
            builder.setId(idSource.getIdString());
            builder.setSampleMimeType(mimeType);
            builder.setSelectionFlags(format.selectionFlags);
            builder.setLanguage(format.language);
            builder.setAccessibilityChannel(format.accessibilityChannel);
            builder.setInitializationData(format.initializationData);
            output.format(builder.build());
            this.outputs[i] = output;
        }
    }
}
