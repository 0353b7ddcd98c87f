/*
 * A contract only: subclasses supply the storage, size, indexed reads and writes, and the
 * iterator, and the raw Iterable leaves element types unchecked.
 */
package unnamed;

import java.util.Iterator;

/**
 * Base of small arrays keyed by index that iterate over their stored values only. The constructor's
 * argument stands for Kotlin's constructor marker and is not used.
 */
public abstract class IndexedArray implements Iterable {
    public IndexedArray(Object marker) {
    }

    public abstract Object get(int index);

    public abstract Iterator iterator();

    public abstract void set(int index, Object value);

    public abstract int size();
}
