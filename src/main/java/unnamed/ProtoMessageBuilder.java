package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ProtoMessageBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public ProtoMessageBuilder(Object marker) {
        super(phk.d0());
    }

    public final ProtoMessageBuilder setEntry(nhk entry) {
        // Each setter calls copyOnWrite() before writing to instance and returns this for chaining.
        copyOnWrite();
        phk.e0((phk) this.instance, entry);
        return this;
    }

    public final ProtoMessageBuilder setCount(int count) {
        copyOnWrite();
        phk.g0((phk) this.instance, count);
        return this;
    }
}
