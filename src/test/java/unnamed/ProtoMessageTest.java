/*
 * Checks the generated lite message. Its default instance is its own default, reuses one parser,
 * is initialized and gives a ProtoMessageBuilder. A message built with an entry and a count
 * survives serializing and parsing with the same fields and equal value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
    public void builtMessageRoundTripsThroughTheParser() throws Exception {
        EntryCountMessage built = (EntryCountMessage) new ProtoMessageBuilder(null).setEntry(new EntryMessage()).setCount(5).build();
        EntryCountMessage parsed = (EntryCountMessage) built.getParserForType().parseFrom(built.toByteArray());
        assertEquals(5, parsed.count);
        assertNotNull(parsed.entry);
        // Equality has to compare field values, because parsed is a separate object from built.
        assertEquals(built, parsed);
    }
}
