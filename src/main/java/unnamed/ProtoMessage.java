package unnamed;

public final class ProtoMessage extends GeneratedLiteMessage implements LiteMessageContract {
    private static final ProtoMessage DEFAULT_INSTANCE;
    private static volatile LiteParser parser;
    private int bitField;
    private String label = "";
    private ByteChunk unknownFields = ByteChunk.EMPTY;

    static {
        ProtoMessage defaultInstance = new ProtoMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedLiteMessage.registerDefaultInstance(ProtoMessage.class, defaultInstance);
    }

    public static ProtoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dispatchMethod(LiteMethod method, Object arg, Object arg2) {
        int ordinal = method.ordinal();
        switch (ordinal) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] fieldInfo = {"", "", ""};
                return GeneratedLiteMessage.newMessageInfo(DEFAULT_INSTANCE, "", fieldInfo);
            case 3:
                return new ProtoMessage();
            case 4:
                return new ProtoMessageBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                if (ordinal != 6) {
                    throw new UnsupportedOperationException();
                }
                LiteParser current = parser;
                if (current == null) {
                    synchronized (ProtoMessage.class) {
                        current = parser;
                        if (current == null) {
                            current = new DefaultLiteParser(DEFAULT_INSTANCE);
                            parser = current;
                        }
                    }
                }
                return current;
        }
    }
}
