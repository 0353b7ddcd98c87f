package unnamed;

import java.util.List;

public final class CaptionTrackSetup {
    public final List tracks;
    public final SampleOutput[] outputs;

    public CaptionTrackSetup(List list) {
        this.tracks = list;
        this.outputs = new SampleOutput[list.size()];
    }

    public final void parseSeiData(long timeUs, ByteReader reader) {
        if (reader.bytesLeft() >= 9) {
            int startCode = reader.readInt();
            int identifier = reader.readInt();
            int typeCode = reader.readUnsignedByte();
            // 0x1B2 user data start code, "GA94" identifier, type code 3
            if (startCode == 434 && identifier == 1195456820 && typeCode == 3) {
                CaptionSeiReader.consume(timeUs, reader, this.outputs);
            }
        }
    }

    public final void createOutputs(ExtractorSink sink, TrackIdSource idSource) {
        boolean z;
        for (int i = 0; i < this.outputs.length; i++) {
            idSource.generateNewId2();
            SampleOutput output = sink.track(idSource.getId(), 3);
            TrackFormat format = (TrackFormat) this.tracks.get(i);
            String str = format.sampleMimeType;
            if (!"application/cea-608".equals(str) && !"application/cea-708".equals(str)) {
                z = false;
            } else {
                z = true;
            }
            Checks.checkArgument(z, "Invalid closed caption MIME type provided: ".concat(String.valueOf(str)));
            TrackFormatBuilder builder = new TrackFormatBuilder();
            builder.setId(idSource.getIdString());
            builder.setSampleMimeType(str);
            builder.setSelectionFlags(format.selectionFlags);
            builder.setLanguage(format.language);
            builder.setAccessibilityChannel(format.accessibilityChannel);
            builder.setInitializationData(format.initializationData);
            output.format(builder.build());
            this.outputs[i] = output;
        }
    }
}
