/*
 * Declares a write for each protobuf wire type, keyed by field number. A group arrives as start
 * and end calls on the same number, with its fields written between them.
 */
package unnamed;

import com.google.protobuf.ByteString;

/**
 * Receives fields by field number and wire type, as UnknownFieldStore.writeTo hands them over.
 */
public interface FieldWriter {
    void writeUInt64(int fieldNumber, long value);

    void writeFixed64(int fieldNumber, long value);

    void writeBytes(int fieldNumber, ByteString value);

    void writeStartGroup(int fieldNumber);

    void writeEndGroup(int fieldNumber);

    void writeFixed32(int fieldNumber, int value);
}
