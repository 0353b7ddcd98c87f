/*
 * Keeps a thread-safe map from class to default instance beside protobuf-lite's own registry.
 * registerDefaultInstance fills both, defaultInstance reads the map and forces class
 * initialisation when the class is missing, and buildInfo asks the runtime to build the message
 * info.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of GeneratedLiteMessage: protobuf-javalite's GeneratedMessageLite, plus the default
 * instance lookup and message-info build that ReflectiveMessageInfoFactory calls, which the runtime
 * keeps to its own package.
 */
public abstract class LiteMessage extends GeneratedMessageLite {
    private static final Map<Class<?>, LiteMessage> DEFAULT_INSTANCES = new ConcurrentHashMap<>();

    /**
     * Records the default instance here, then registers it with the runtime.
     */
    protected static void registerDefaultInstance(Class cls, GeneratedMessageLite defaultInstance) {
        // The cast fails for a message that does not extend LiteMessage, before the runtime ever
        // sees it.
        DEFAULT_INSTANCES.put(cls, (LiteMessage) defaultInstance);
        GeneratedMessageLite.registerDefaultInstance(cls, defaultInstance);
    }

    /**
     * A message class registers its default instance when it is initialised, so the class is
     * initialised first if nothing is recorded yet.
     */
    public static LiteMessage defaultInstance(Class<? extends LiteMessage> cls) throws ClassNotFoundException {
        LiteMessage instance = DEFAULT_INSTANCES.get(cls);
        if (instance == null) {
            // Initialising the class runs the static code that registers it; a class that was
            // already initialised without registering stays absent and reaches the exception
            // below.
            Class.forName(cls.getName(), true, cls.getClassLoader());
            instance = DEFAULT_INSTANCES.get(cls);
        }
        if (instance == null) {
            throw new IllegalStateException("No default instance for " + cls.getName());
        }
        return instance;
    }

    public final MessageDescriptorInfo buildInfo() {
        return new MessageDescriptorInfo(dynamicMethod(MethodToInvoke.BUILD_MESSAGE_INFO, null, null));
    }
}
