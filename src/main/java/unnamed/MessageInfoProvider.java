/*
 * Pairs a check of which message classes it handles with a builder of MessageDescriptorInfo for
 * such a class.
 */
package unnamed;

/**
 * Tells which message classes it serves and builds their message info.
 */
public interface MessageInfoProvider {
    boolean isSupported(Class messageClass);

    MessageDescriptorInfo messageInfoFor(Class messageClass);
}
