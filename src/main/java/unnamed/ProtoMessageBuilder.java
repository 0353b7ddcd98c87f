/*
 * Protobuf-lite builder for EntryCountMessage. Its entry and count setters write through the
 * message's static setters onto the builder's working instance.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ProtoMessageBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public ProtoMessageBuilder(Object marker) {
        // marker is ignored, and the builder starts from the default EntryCountMessage instance.
        super(EntryCountMessage.getDefaultInstance());
    }

    public final ProtoMessageBuilder setEntry(EntryMessage entry) {
        // Each setter calls copyOnWrite() before writing to instance and returns this for chaining.
        copyOnWrite();
        EntryCountMessage.setEntry((EntryCountMessage) this.instance, entry);
        return this;
    }

    public final ProtoMessageBuilder setCount(int count) {
        copyOnWrite();
        EntryCountMessage.setCount((EntryCountMessage) this.instance, count);
        return this;
    }
}
