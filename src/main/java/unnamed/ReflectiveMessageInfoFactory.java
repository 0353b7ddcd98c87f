/*
 * Singleton MessageInfoProvider for LiteMessage subclasses. It gets each class's default instance
 * and asks it to build its message info.
 */
package unnamed;

public class ReflectiveMessageInfoFactory implements MessageInfoProvider {
    public static final ReflectiveMessageInfoFactory INSTANCE;

    static {
        INSTANCE = new ReflectiveMessageInfoFactory();
    }

    public static ReflectiveMessageInfoFactory getInstance() {
        return ReflectiveMessageInfoFactory.INSTANCE;
    }

    @Override  // MessageInfoProvider
    public boolean isSupported(Class messageClass) {
        // Accepts LiteMessage itself and any subclass or implementing class.
        return LiteMessage.class.isAssignableFrom(messageClass);
    }

    @Override  // MessageInfoProvider
    public MessageDescriptorInfo messageInfoFor(Class messageClass) {
        // Unsupported classes fail with IllegalArgumentException before any lookup is attempted.
        if(!LiteMessage.class.isAssignableFrom(messageClass)) {
            throw new IllegalArgumentException("Unsupported message type: " + messageClass.getName());
        }
        try {
            return LiteMessage.defaultInstance(messageClass.asSubclass(LiteMessage.class)).buildInfo();
        }
        catch(Exception exception) {
            // Any exception from the default-instance lookup or from buildInfo is wrapped as a
            // RuntimeException that names the class.
            throw new RuntimeException("Unable to get message info for " + messageClass.getName(), exception);
        }
    }
}
