/*
 * Checks that the reflective message-info factory accepts only lite message classes and rejects
 * others with IllegalArgumentException. When the info for a supported class cannot be built, the
 * failure arrives as a RuntimeException naming that class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ReflectiveMessageInfoFactoryTest {
    private final ReflectiveMessageInfoFactory factory = ReflectiveMessageInfoFactory.getInstance();

    @Test
    public void supportsOnlyLiteMessages() {
        assertTrue(factory.isSupported(ProtoMessage.class));
        // String is not a lite message, so messageInfoFor is expected to refuse it in the next
        // test.
        assertFalse(factory.isSupported(String.class));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsOtherClasses() {
        factory.messageInfoFor(String.class);
    }

    @Test
    public void reportsAMessageWhoseInfoCannotBeBuilt() {
        // ProtoMessage's message info is blank in the project, so building it fails.
        try {
            factory.messageInfoFor(ProtoMessage.class);
            fail();
        } catch (RuntimeException e) {
            // The exception text uses the class's fully qualified name.
            assertEquals("Unable to get message info for unnamed.ProtoMessage", e.getMessage());
        }
    }
}
