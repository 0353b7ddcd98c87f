/*
 * Protobuf-lite message holding a label string, wired into the GeneratedLiteMessage runtime
 * through dynamicMethod. The static block creates and registers one shared default instance when
 * the class loads. dynamicMethod then dispatches on the requested operation: it reports
 * initialization, builds message info, creates instances and builders, returns the default
 * instance, or lazily creates a parser shared across threads.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ProtoMessage extends GeneratedLiteMessage implements MessageLiteOrBuilder {
    private static final ProtoMessage DEFAULT_INSTANCE;
    private static volatile Parser parser;
    private int bitField;
    private String label = "";
    private ByteString unknownFields = ByteString.EMPTY;

    static {
        ProtoMessage defaultInstance = new ProtoMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedLiteMessage.registerDefaultInstance(ProtoMessage.class, defaultInstance);
    }

    public static ProtoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg, Object arg2) {
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED:
                // Returning 1 makes the runtime treat every instance as initialized, and the
                // matching SET request does nothing.
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            case BUILD_MESSAGE_INFO:
                Object[] fieldInfo = {"", "", ""};
                return GeneratedLiteMessage.newMessageInfo(DEFAULT_INSTANCE, "", fieldInfo);
            case NEW_MUTABLE_INSTANCE:
                return new ProtoMessage();
            case NEW_BUILDER:
                return new ProtoMessageBuilder(null);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            default:
                // Any operation other than GET_PARSER that reaches this branch is unsupported.
                if (method != MethodToInvoke.GET_PARSER) {
                    throw new UnsupportedOperationException();
                }
                // Double-checked locking on the volatile field keeps concurrent first calls from
                // building two parsers; the second read inside the lock picks up a parser that
                // another thread has just stored.
                Parser current = parser;
                if (current == null) {
                    synchronized (ProtoMessage.class) {
                        current = parser;
                        if (current == null) {
                            current = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            parser = current;
                        }
                    }
                }
                return current;
        }
    }
}
