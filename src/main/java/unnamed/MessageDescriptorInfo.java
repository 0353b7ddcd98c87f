/*
 * An immutable holder of the runtime's message info object, as LiteMessage.buildInfo produces it.
 */
package unnamed;

/**
 * The message info that a lite message builds for the protobuf runtime.
 */
public final class MessageDescriptorInfo {
    public final Object info;

    public MessageDescriptorInfo(Object info) {
        this.info = info;
    }
}
