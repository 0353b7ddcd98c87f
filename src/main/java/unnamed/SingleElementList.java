/*
 * Read-only IndexedArray holding one non-null value at one chosen index. get returns that value
 * only for that index and null for every other index. size is always 1, the iterator yields the
 * value once, and set always throws.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

public final class SingleElementList extends IndexedArray {
    public final Object value;
    public final int index;

    public SingleElementList(Object value, int index) {
        super(null);
        Intrinsics.checkNotNullParameter(value, "value");
        this.value = value;
        this.index = index;
    }

    @Override
    public Object get(int index) {
        // No bounds check is made: built with index 3, get(3) returns the value, while get(0) or
        // get(-1) returns null.
        if (index == this.index) {
            return this.value;
        }
        return null;
    }

    public final int getIndex() {
        return this.index;
    }

    public final Object getValue() {
        return this.value;
    }

    @Override
    public Iterator iterator() {
        // Yields the single stored value once
        final class ValueIterator implements Iterator, KMappedMarker {
            /**
             * The first next sets this to false, so hasNext is false after one element.
             */
            private boolean pending = true;

            @Override
            public boolean hasNext() {
                return this.pending;
            }

            @Override
            public Object next() {
                // A second next throws NoSuchElementException, as the Iterator contract requires.
                if (!this.pending) {
                    throw new NoSuchElementException();
                }
                this.pending = false;
                return SingleElementList.this.getValue();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
        return new ValueIterator();
    }

    @Override
    public void set(int index, Object value) {
        // The null check runs first, so a null value fails the parameter check instead of reaching
        // the IllegalStateException.
        Intrinsics.checkNotNullParameter(value, "value");
        throw new IllegalStateException();
    }

    @Override
    public int size() {
        // Reports 1 whatever the index, so index 5 still has size 1.
        return 1;
    }
}
