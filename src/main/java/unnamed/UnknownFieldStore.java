/*
 * Holds the protobuf fields a message did not recognize, as growable parallel arrays of tags and
 * values. It computes sizes, writes to the wire, prints text, and supports equality and hashing
 * over them. A tag packs the field number above three low wire-type bits, and the wire type
 * decides the value's Java type. Stores made by newInstance or concat are mutable until
 * makeImmutable; storeField and merge check this and grow the arrays through ensureCapacity. Both
 * size methods cache their total in memoizedSerializedSize, where -1 means not computed.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import java.util.Arrays;

public final class UnknownFieldStore {
    /**
     * Shared empty, immutable instance; merge compares against it to skip empty input.
     */
    public static final UnknownFieldStore EMPTY_SET;
    /**
     * Number of used slots; the arrays can be longer than this.
     */
    public int count;
    public boolean isMutable;
    /**
     * -1 until a size is computed; getSerializedSize and getSerializedSizeAsMessageSet both read
     * and fill this one field.
     */
    public int memoizedSerializedSize;
    public Object[] values;
    public int[] tags;

    static {
        // Has zero-length arrays and is immutable, so calling storeField on it, or merging a
        // non-empty store into it, throws UnsupportedOperationException.
        EMPTY_SET = new UnknownFieldStore(0, new int[0], new Object[0], false);
    }

    public UnknownFieldStore(int count, int[] tags, Object[] values, boolean isMutable) {
        this.memoizedSerializedSize = -1;
        this.count = count;
        this.tags = tags;
        this.values = values;
        this.isMutable = isMutable;
    }

    public static UnknownFieldStore empty() {
        return UnknownFieldStore.EMPTY_SET;
    }

    /**
     * Builds a new mutable store with first's fields followed by second's, and copies the arrays
     * so neither input changes; counts 2 and 3 give length-5 arrays with second's entries at
     * indices 2 to 4.
     */
    public static UnknownFieldStore concat(UnknownFieldStore first, UnknownFieldStore second) {
        int totalCount = first.count + second.count;
        int[] mergedTags = Arrays.copyOf(first.tags, totalCount);
        System.arraycopy(second.tags, 0, mergedTags, first.count, second.count);
        Object[] mergedValues = Arrays.copyOf(first.values, totalCount);
        System.arraycopy(second.values, 0, mergedValues, first.count, second.count);
        return new UnknownFieldStore(totalCount, mergedTags, mergedValues, true);
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(other == null) {
            return false;
        }
        if(!(other instanceof UnknownFieldStore)) {
            return false;
        }
        UnknownFieldStore that = (UnknownFieldStore)other;
        int size = this.count;
        // Equal only when the counts match, the tags match slot by slot in order, and the values
        // match by equals; array slots beyond count are ignored.
        if(size == that.count) {
            int[] ownTags = this.tags;
            int[] otherTags = that.tags;
            for(int index = 0; true; ++index) {
                if(index >= size) {
                    Object[] ownValues = this.values;
                    Object[] otherValues = that.values;
                    for(int valueIndex = 0; valueIndex < this.count; ++valueIndex) {
                        // Values are compared with equals, so ByteStrings and nested stores
                        // compare by content.
                        if(!ownValues[valueIndex].equals(otherValues[valueIndex])) {
                            return false;
                        }
                    }
                    return true;
                }
                if(ownTags[index] != otherTags[index]) {
                    return false;
                }
            }
        }
        return false;
    }

    public final int getSerializedSize() {
        int fieldSize;
        int total;
        int cached = this.memoizedSerializedSize;
        // -1 means nothing is cached yet; any other value is returned without recounting.
        if(cached == -1) {
            total = 0;
            for(int index = 0; index < this.count; ++index) {
                int tag = this.tags[index];
                // For example, tag 26 gives field number 3 and wire type 2.
                int fieldNumber = tag >>> 3;
                // Value types by wire type: 0 is a Long varint, 1 a Long fixed 8 bytes, 2 a
                // length-prefixed ByteString, 3 a nested group and 5 an Integer fixed 4 bytes.
                int wireType = tag & 7;
                if(wireType != 0) {
                    if(wireType != 1) {
                        if(wireType == 2) {
                            ByteString bytes = (ByteString)this.values[index];
                            // The low three bits never change a varint's byte count, so sizing
                            // fieldNumber << 3 gives the full tag's size.
                            int tagSize = CodedOutputStream.computeUInt32SizeNoTag(fieldNumber << 3);
                            int length = bytes.size();
                            // For example, a 200-byte ByteString in field 3 costs 1 tag byte, 2
                            // length bytes and 200 data bytes, 203 in all.
                            fieldSize = tagSize + (CodedOutputStream.computeUInt32SizeNoTag(length) + length);
                        }
                        else if(wireType == 3) {
                            // Groups carry a start and an end tag
                            int tagSize = CodedOutputStream.computeUInt32SizeNoTag(fieldNumber << 3);
                            int groupSize = ((UnknownFieldStore)this.values[index]).getSerializedSize();
                            // For example, a 10-byte group under field 20 costs 2 + 2 + 10 = 14,
                            // since 160 needs two varint bytes.
                            fieldSize = tagSize + tagSize + groupSize;
                        }
                        else if(wireType == 5) {
                            ((Integer)this.values[index]).intValue();
                            // Fixed32 values always take 4 data bytes whatever their value; the
                            // cast above throws ClassCastException if the value is not an Integer.
                            fieldSize = CodedOutputStream.computeUInt32SizeNoTag(fieldNumber << 3) + 4;
                        }
                        else {
                            // Wire types 4, 6 and 7 are never handled here and end the size
                            // computation with IllegalStateException.
                            throw new IllegalStateException(new InvalidProtocolBufferException("Protocol message tag had invalid wire type."));
                        }
                    }
                    else {
                        ((Long)this.values[index]).longValue();
                        fieldSize = CodedOutputStream.computeUInt32SizeNoTag(fieldNumber << 3) + 8;
                    }
                }
                else {
                    long varint = (Long)this.values[index];
                    // The value is sized as a varint of 1 to 10 bytes, and negative longs take 10;
                    // for example, field 1 with value 300 costs 1 + 2 = 3.
                    fieldSize = CodedOutputStream.computeUInt32SizeNoTag(fieldNumber << 3) + CodedOutputStream.computeInt64SizeNoTag(varint);
                }
                total += fieldSize;
            }
            // Later calls return this total without walking the fields again.
            this.memoizedSerializedSize = total;
        }
        else {
            total = cached;
        }
        return total;
    }

    public final int getSerializedSizeAsMessageSet() {
        int cached = this.memoizedSerializedSize;
        if(cached == -1) {
            int total = 0;
            for(int index = 0; index < this.count; ++index) {
                int fieldNumber = this.tags[index] >>> 3;
                // Every value must be a ByteString here; any other type throws ClassCastException.
                ByteString bytes = (ByteString)this.values[index];
                // 8, 16 and 24 are field numbers 1, 2 and 3 shifted left by three, sized the same
                // way as tags above; the item tag is counted twice, once for the group start and
                // once for the group end.
                int itemTagSize = CodedOutputStream.computeUInt32SizeNoTag(8);
                int typeIdTagSize = CodedOutputStream.computeUInt32SizeNoTag(16);
                int typeIdSize = CodedOutputStream.computeUInt32SizeNoTag(fieldNumber);
                int messageTagSize = CodedOutputStream.computeUInt32SizeNoTag(24);
                int length = bytes.size();
                // For example, type id 100 with a 10-byte payload gives 1 + 1 + (1 + 1) + (1 + 1 +
                // 10) = 16.
                total += itemTagSize + itemTagSize + (typeIdTagSize + typeIdSize) + (messageTagSize + (CodedOutputStream.computeUInt32SizeNoTag(length) + length));
            }
            // This uses the same cache as getSerializedSize, so whichever size method runs first
            // sets the value that both later return.
            this.memoizedSerializedSize = total;
            return total;
        }
        return cached;
    }

    public final UnknownFieldStore merge(UnknownFieldStore other) {
        // Any store with count 0 equals EMPTY_SET, so merging one returns this unchanged, even
        // when this store is immutable.
        if(other.equals(UnknownFieldStore.EMPTY_SET)) {
            return this;
        }
        this.checkMutable();
        int newCount = this.count + other.count;
        this.ensureCapacity(newCount);
        // Appends other's fields after this store's own fields; other is only read.
        System.arraycopy(other.tags, 0, this.tags, this.count, other.count);
        System.arraycopy(other.values, 0, this.values, this.count, other.count);
        // count is raised only after both copies, so the new slots are filled before they count as
        // used.
        this.count = newCount;
        return this;
    }

    @Override
    public final int hashCode() {
        // Folds count, then the tags in order, then the values' hashCodes, each with multiplier
        // 31, matching what equals compares; an empty store gives (527 * 31 + 17) * 31 + 17 =
        // 506991.
        int hash = (this.count + 0x20F) * 0x1F;
        int valuesHash = 17;
        int tagsHash = 17;
        for(int index = 0; index < this.count; ++index) {
            tagsHash = tagsHash * 0x1F + this.tags[index];
        }
        for(int index = 0; index < this.count; ++index) {
            valuesHash = valuesHash * 0x1F + this.values[index].hashCode();
        }
        return (hash + tagsHash) * 0x1F + valuesHash;
    }

    public final void print(StringBuilder builder, int indent) {
        for(int index = 0; index < this.count; ++index) {
            // Each field prints under its field number as a string, so tag 26 prints as "3";
            // repeated fields print once per entry in stored order.
            MessageTextPrinter.printField(builder, indent, String.valueOf(this.tags[index] >>> 3), this.values[index]);
        }
    }

    public final void storeField(int tag, Object value) {
        this.checkMutable();
        // Grows the arrays if they are full, then writes at index count; the tag must already
        // combine the field number and the wire type.
        this.ensureCapacity(this.count + 1);
        int[] currentTags = this.tags;
        int position = this.count;
        currentTags[position] = tag;
        this.values[position] = value;
        this.count = position + 1;
    }

    public final void writeTo(FieldWriter writer) {
        if(this.count != 0) {
            for(int index = 0; index < this.count; ++index) {
                int tag = this.tags[index];
                Object value = this.values[index];
                // Uses the same wire-type switch as getSerializedSize, so each value must have the
                // Java type that sizing expects.
                int wireType = tag & 7;
                int fieldNumber = tag >>> 3;
                if(wireType != 0) {
                    if(wireType == 1) {
                        writer.writeFixed64(fieldNumber, (Long)value);
                    }
                    else if(wireType == 2) {
                        writer.writeBytes(fieldNumber, (ByteString)value);
                    }
                    else if(wireType == 3) {
                        // A nested store is written recursively between start and end group
                        // markers for the same field number.
                        writer.writeStartGroup(fieldNumber);
                        ((UnknownFieldStore)value).writeTo(writer);
                        writer.writeEndGroup(fieldNumber);
                    }
                    else if(wireType == 5) {
                        writer.writeFixed32(fieldNumber, (Integer)value);
                    }
                    else {
                        // Here an invalid wire type throws a plain RuntimeException, whereas
                        // getSerializedSize throws IllegalStateException.
                        throw new RuntimeException(new InvalidProtocolBufferException("Protocol message tag had invalid wire type."));
                    }
                }
                else {
                    // Wire type 0 values are written as unsigned 64-bit varints.
                    writer.writeUInt64(fieldNumber, (Long)value);
                }
            }
        }
    }

    public final void checkMutable() {
        if(!this.isMutable) {
            throw new UnsupportedOperationException();
        }
    }

    public static UnknownFieldStore newInstance() {
        return new UnknownFieldStore(0, new int[8], new Object[8], true);
    }

    public final void makeImmutable() {
        // One-way for this instance: no method in this class sets isMutable back to true.
        if(this.isMutable) {
            this.isMutable = false;
        }
    }

    public final void ensureCapacity(int minCapacity) {
        // Grows only when the arrays are too short, to the larger of 1.5 times count and the
        // requested size, and to at least 8; for example, count 8, length 8 and request 9 give
        // grown 12, so both arrays become length 12.
        if(minCapacity > this.tags.length) {
            int currentCount = this.count;
            int grown = currentCount + currentCount / 2;
            if(grown >= minCapacity) {
                minCapacity = grown;
            }
            if(minCapacity < 8) {
                minCapacity = 8;
            }
            this.tags = Arrays.copyOf(this.tags, minCapacity);
            this.values = Arrays.copyOf(this.values, minCapacity);
        }
    }
}
