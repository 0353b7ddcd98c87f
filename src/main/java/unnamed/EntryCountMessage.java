package unnamed;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * The lite message that ProtoMessageBuilder builds: an entry (field 1) and a count (field 2).
 */
public final class EntryCountMessage extends GeneratedLiteMessage implements MessageLiteOrBuilder {
    private static final EntryCountMessage DEFAULT_INSTANCE;
    EntryMessage entry;
    int count;

    static {
        EntryCountMessage defaultInstance = new EntryCountMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedLiteMessage.registerDefaultInstance(EntryCountMessage.class, defaultInstance);
    }

    public static EntryCountMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setEntry(EntryCountMessage message, EntryMessage entry) {
        message.entry = entry;
    }

    public static void setCount(EntryCountMessage message, int count) {
        message.count = count;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg, Object arg2) {
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case BUILD_MESSAGE_INFO:
                return GeneratedLiteMessage.newMessageInfo(DEFAULT_INSTANCE,
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\t\u0002\u0004", new Object[] {"entry", "count"});
            case NEW_MUTABLE_INSTANCE:
                return new EntryCountMessage();
            case NEW_BUILDER:
                return new ProtoMessageBuilder(null);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                return new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
            default:
                throw new UnsupportedOperationException();
        }
    }
}
