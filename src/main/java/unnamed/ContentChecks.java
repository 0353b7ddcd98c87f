/*
 * Holds a single static null check, which throws IllegalStateException when content is absent; the
 * private constructor keeps the class from being instantiated.
 */
package unnamed;

public final class ContentChecks {
    private ContentChecks() {
    }

    /**
     * Content must be present.
     */
    public static void verify(Object content) {
        if (content == null) {
            throw new IllegalStateException("Content is missing");
        }
    }
}
