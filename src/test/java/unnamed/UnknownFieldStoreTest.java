/*
 * Tests UnknownFieldStore, which holds protobuf fields by raw tag, by writing it through
 * protobuf's own CodedOutputStream and reading the bytes back with CodedInputStream, so encoding
 * and computed sizes are checked against the library. Other cases cover concat leaving its inputs
 * alone, equality by entries, the text printout with nested groups, MessageSet sizing, the
 * immutable state and an invalid wire type.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.junit.Test;

public class UnknownFieldStoreTest {
    /** Writes through protobuf's own encoder. */
    private static final class CodedWriter implements FieldWriter {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final CodedOutputStream out = CodedOutputStream.newInstance(bytes);

        interface Write {
            void run() throws IOException;
        }

        private void write(Write write) {
            try {
                write.run();
            } catch (IOException e) {
                // The FieldWriter methods here declare no checked exception, so an IOException
                // from the stream is rethrown unchecked.
                throw new UncheckedIOException(e);
            }
        }

        public void writeUInt64(int n, long v) { write(() -> out.writeUInt64(n, v)); }
        public void writeFixed64(int n, long v) { write(() -> out.writeFixed64(n, v)); }
        public void writeBytes(int n, ByteString v) { write(() -> out.writeBytes(n, v)); }
        /**
         * Wire type 3 starts a group and 4 ends it, both tagged with the group's field number and
         * carrying no value.
         */
        public void writeStartGroup(int n) { write(() -> out.writeTag(n, 3)); }
        public void writeEndGroup(int n) { write(() -> out.writeTag(n, 4)); }
        public void writeFixed32(int n, int v) { write(() -> out.writeFixed32(n, v)); }

        byte[] done() throws IOException {
            // CodedOutputStream buffers, so without flushing the returned array would miss its
            // last bytes.
            out.flush();
            return bytes.toByteArray();
        }
    }

    private static UnknownFieldStore group() {
        UnknownFieldStore group = UnknownFieldStore.newInstance();
        // Field 2 with wire type 5, a fixed32 holding 7.
        group.storeField(2 << 3 | 5, 7);
        return group;
    }

    @Test
    public void mergedFieldsAreWrittenBackInOrderAndSizedExactly() throws IOException {
        UnknownFieldStore store = UnknownFieldStore.newInstance();
        store.storeField(1 << 3, 300L);
        store.storeField(16 << 3 | 2, ByteString.copyFromUtf8("hi"));
        UnknownFieldStore other = UnknownFieldStore.newInstance();
        other.storeField(3 << 3 | 1, -1L);
        other.storeField(4 << 3 | 3, group());
        // The reads below expect fields 1, 16, 3, 4: merge appends the other store's fields after
        // this one's, and writing keeps stored order without sorting by number.
        store.merge(other);

        CodedWriter writer = new CodedWriter();
        store.writeTo(writer);
        byte[] written = writer.done();
        // Worked size: field 1 as varint 300 is 1 + 2 bytes; field 16's tag 130 needs two varint
        // bytes, so 2 + 1 + 2; the fixed64 is 1 + 8; the group is 1 + (1 + 4) + 1; together 24.
        assertEquals(written.length, store.getSerializedSize());

        CodedInputStream in = CodedInputStream.newInstance(written);
        assertEquals(1 << 3, in.readTag());
        assertEquals(300L, in.readUInt64());
        assertEquals(16 << 3 | 2, in.readTag());
        assertEquals("hi", in.readBytes().toStringUtf8());
        assertEquals(3 << 3 | 1, in.readTag());
        assertEquals(-1L, in.readFixed64());
        assertEquals(4 << 3 | 3, in.readTag());
        assertEquals(2 << 3 | 5, in.readTag());
        assertEquals(7, in.readFixed32());
        assertEquals(4 << 3 | 4, in.readTag());
        // readTag gives 0 at the end of input, so nothing may follow the group's end tag.
        assertEquals(0, in.readTag());
    }

    @Test
    public void concatKeepsBothInputsAndEqualsComparesEntries() {
        UnknownFieldStore first = group();
        UnknownFieldStore both = UnknownFieldStore.concat(first, group());
        // concat builds a new store of both inputs' entries; first still holds its single entry
        // afterwards.
        assertEquals(2, both.count);
        assertEquals(1, first.count);
        UnknownFieldStore same = UnknownFieldStore.newInstance();
        same.storeField(2 << 3 | 5, 7);
        same.storeField(2 << 3 | 5, 7);
        assertEquals(same, both);
        assertEquals(same.hashCode(), both.hashCode());
        assertNotEquals(first, both);
    }

    @Test
    public void printsFieldNumbersWithGroupsNested() {
        UnknownFieldStore store = UnknownFieldStore.newInstance();
        store.storeField(1 << 3 | 2, ByteString.copyFrom(new byte[]{'a', '"', 1}));
        store.storeField(4 << 3 | 3, group());
        StringBuilder out = new StringBuilder();
        store.print(out, 0);
        // Each field starts on a new line as number, colon, value; bytes print quoted, with the
        // quote escaped and byte 1 as an octal escape, and a group prints as its number in braces
        // with its fields indented two spaces.
        assertEquals("\n1: \"a\\\"\\001\"\n4 {\n  2: 7\n}", out.toString());
    }

    @Test
    public void messageSetSizeCountsItemTypeIdAndMessage() {
        UnknownFieldStore store = UnknownFieldStore.newInstance();
        store.storeField(100 << 3 | 2, ByteString.copyFrom(new byte[10]));
        // Worked size as a MessageSet item: group start and end tags take 2 bytes, the type id tag
        // with varint 100 takes 2, and the message field's tag, length byte and 10 bytes take 12,
        // 16 in all.
        assertEquals(16, store.getSerializedSizeAsMessageSet());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void immutableStoreRejectsFields() {
        UnknownFieldStore store = UnknownFieldStore.newInstance();
        store.makeImmutable();
        store.storeField(1 << 3, 1L);
    }

    @Test(expected = IllegalStateException.class)
    public void invalidWireTypeCannotBeSized() {
        UnknownFieldStore store = UnknownFieldStore.newInstance();
        // Wire type 6 is outside protobuf's range 0 to 5; the expected IllegalStateException may
        // come from storing or from sizing.
        store.storeField(1 << 3 | 6, 1L);
        store.getSerializedSize();
    }
}
