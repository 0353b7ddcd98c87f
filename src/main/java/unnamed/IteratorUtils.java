package unnamed;

import java.util.Collection;
import java.util.Iterator;

public abstract class IteratorUtils {

    /**
     * Removes the next element from a given iterator and returns it.
     *
     * If the iterator is already empty, returns null.
     *
     * @param <T> the element type of the iterator
     */
    public static <T> T removeNext(Iterator<? extends T> iterator) {
        // A null result is ambiguous when the iterator can yield null elements.
        if (!iterator.hasNext())
            return null;
        final T elem = iterator.next();
        iterator.remove();
        return elem;
    }


    /**
     * Removes <strong>all</strong> remaining elements from a given iterator.
     *
     * @param <T> the element type of the iterator
     */
    public static <T> void clearIterator(Iterator<? extends T> iterator) {
        while (iterator.hasNext()) {
            iterator.next();
            // Needs an iterator that supports remove(); otherwise remove() throws
            // UnsupportedOperationException on the first element.
            iterator.remove();
        }
    }


    /**
     * Consumes <strong>all</strong> remaining elements from a given iterator.
     *
     * All of these elements will be inserted into <code>into</code> using its <code>add(element)</code>
     * operation. Returns whether the collection changed.
     *
     * @param <T>            the element type of the iterator
     * @param <CollectionT1> a type of a destination collection, meaning it must support a
     *                       <code>add(T)</code> operation.
     */
    public static <T, CollectionT1 extends Collection<? super T>> boolean addAllFrom(CollectionT1 into, Iterator<? extends T> iterator) {
        boolean modified = false;
        while (iterator.hasNext()) {
            T elem = iterator.next();
            // Uses |= rather than ||, so add() still runs for every element after the first
            // change.
            modified |= into.add(elem);
        }
        return modified;

    }

}
