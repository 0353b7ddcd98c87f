package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.GeneratedMessageLite;
import java.lang.reflect.Field;
import org.junit.Test;

public class ProtoMessageTest {
    @Test
    public void defaultInstanceServesItsParserAndBuilder() {
        ProtoMessage message = ProtoMessage.getDefaultInstance();
        assertSame(message, message.getDefaultInstanceForType());
        assertSame(message.getParserForType(), message.getParserForType());
        assertTrue(message.isInitialized());
        assertTrue(message.newBuilderForType() instanceof ProtoMessageBuilder);
    }

    @Test
    public void builderSettersWriteIntoItsMessage() throws Exception {
        nhk entry = new nhk();
        ProtoMessageBuilder builder = new ProtoMessageBuilder(null).setEntry(entry).setCount(5);
        Field field = GeneratedMessageLite.Builder.class.getDeclaredField("instance");
        field.setAccessible(true);
        phk built = (phk) field.get(builder);
        assertSame(entry, built.entry);
        assertTrue(built.count == 5);
        assertFalse(built == phk.d0());
    }
}
