package unnamed;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * The lite message that ProtoMessageBuilder builds: an entry (field 1) and a count (field 2).
 */
public final class phk extends GeneratedLiteMessage implements MessageLiteOrBuilder {
    private static final phk DEFAULT_INSTANCE;
    nhk entry;
    int count;

    static {
        phk defaultInstance = new phk();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedLiteMessage.registerDefaultInstance(phk.class, defaultInstance);
    }

    public static phk d0() {
        return DEFAULT_INSTANCE;
    }

    public static void e0(phk message, nhk entry) {
        message.entry = entry;
    }

    public static void g0(phk message, int count) {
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
                return new phk();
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
