/*
 * Exposes Kotlin's array extension functions to Java callers as plain static methods. Nothing is
 * stored between calls, so each result depends only on the arguments, and any sharing concerns
 * belong to the arrays passed in. The WithDefaults methods take a bit mask in which each set bit
 * discards one argument and uses its default instead, chosen through withDefault, before the
 * single forwarding call. Bit values follow parameter position with the array as position 0, so
 * the same kind of argument can sit on different bits in different methods.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;

/**
 * This module contains helpers that are specific to handling arrays.
 */
public abstract class ArrayUtils {

    /**
     * Every method forwards its arguments unchanged to ArraysKt___ArraysKt, ArraysKt___ArraysJvmKt
     * (both through their facade ArraysKt) or java.util.Arrays, so null, empty and out-of-range
     * input behave as that target defines. Keep each call qualified with the target class. This
     * class declares matching signatures, so an unqualified call would resolve to the method here
     * and recurse until StackOverflowError.
     */
    public static void fillWithDefaults(long[] array, long element, int fromIndex, int toIndex, int defaultMask, Object marker) {
        // Bit 2 selects fromIndex 0 and bit 4 selects toIndex array.length, so mask 6 on a
        // five-element array fills indices 0 to 4 whatever the two index arguments hold. toIndex
        // is exclusive: fromIndex 1 and toIndex 3 with mask 0 set only indices 1 and 2.
        ArraysKt.fill(array, element, withDefault(defaultMask, 2, fromIndex, 0), withDefault(defaultMask, 4, toIndex, array.length));
    }

    /**
     * Builds a new list of boxed values, so later changes to the list do not reach the array.
     */
    public static List toMutableList(int[] array) {
        return ArraysKt.toMutableList(array);
    }

    /**
     * Same bits as the long overload; the one element reference is stored in every slot of the
     * range.
     */
    public static void fillWithDefaults(Object[] array, Object element, int fromIndex, int toIndex, int defaultMask, Object marker) {
        ArraysKt.fill(array, element, withDefault(defaultMask, 2, fromIndex, 0), withDefault(defaultMask, 4, toIndex, array.length));
    }

    /**
     * Matches by equals and returns the first matching index, or -1 when nothing matches.
     */
    public static int indexOf(Object[] array, Object element) {
        return ArraysKt.indexOf(array, element);
    }

    /**
     * Returns a new array of array's elements followed by elements', leaving both inputs as they
     * were; {1.0} plus {2.0, 3.0} gives {1.0, 2.0, 3.0}.
     */
    public static double[] plus(double[] array, double[] elements) {
        return ArraysKt.plus(array, elements);
    }

    public static List toMutableList(Object[] array) {
        return ArraysKt.toMutableList(array);
    }

    public static float[] plus(float[] array, float[] elements) {
        return ArraysKt.plus(array, elements);
    }

    /**
     * Appends a single value: {1, 2} plus 3 gives a new array {1, 2, 3}.
     */
    public static int[] plus(int[] array, int element) {
        return ArraysKt.plus(array, element);
    }

    public static int[] plus(int[] array, int[] elements) {
        return ArraysKt.plus(array, elements);
    }

    /**
     * Here buffer takes position 1, so separator moves to bit 2 and the rest shift up: prefix 4,
     * postfix 8, limit 16, truncated 32, transform 64. Text is appended to buffer and that same
     * buffer is returned.
     */
    public static Appendable joinToWithDefaults(Object[] array, Appendable buffer, CharSequence separator, CharSequence prefix,
            CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int defaultMask, Object marker) {
        return ArraysKt.joinTo(array, buffer, withDefault(defaultMask, 2, separator, ", "), withDefault(defaultMask, 4, prefix, ""), withDefault(defaultMask, 8, postfix, ""),
                withDefault(defaultMask, 16, limit, -1), withDefault(defaultMask, 32, truncated, "..."), withDefault(defaultMask, 64, transform, null));
    }

    public static long[] plus(long[] array, long[] elements) {
        return ArraysKt.plus(array, elements);
    }

    /**
     * Drops duplicates by equals and keeps first-seen order, so {b, a, b} gives [b, a].
     */
    public static Set toSet(Object[] array) {
        return ArraysKt.toSet(array);
    }

    public static Object[] plus(Object[] array, Object element) {
        return ArraysKt.plus(array, element);
    }

    /**
     * Pairs each element with its index as IndexedValue objects, produced while the iterable is
     * walked.
     */
    public static Iterable withIndex(Object[] array) {
        return ArraysKt.withIndex(array);
    }

    public static Object[] plus(Object[] array, Object[] elements) {
        return ArraysKt.plus(array, elements);
    }

    /**
     * Bits run separator 1, prefix 2, postfix 4, limit 8, truncated 16, transform 32, and a limit
     * of -1 means no limit. For {1, 2, 3} with limit 2 and mask 55 the result is "1, 2, ...":
     * after two elements the separator is still written, the loop stops, then the default
     * truncation text follows.
     */
    public static String joinToStringWithDefaults(int[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, Function1 transform, int defaultMask, Object marker) throws IOException {
        return ArraysKt.joinToString(array, withDefault(defaultMask, 1, separator, ", "), withDefault(defaultMask, 2, prefix, ""), withDefault(defaultMask, 4, postfix, ""),
                withDefault(defaultMask, 8, limit, -1), withDefault(defaultMask, 16, truncated, "..."), withDefault(defaultMask, 32, transform, null));
    }

    /**
     * Pairs elements by position and stops at the shorter side: three elements against a
     * two-element iterable give two pairs.
     */
    public static List zip(Object[] array, Iterable other) {
        return ArraysKt.zip(array, other);
    }

    public static boolean[] plus(boolean[] array, boolean[] elements) {
        return ArraysKt.plus(array, elements);
    }

    /**
     * Same bits and defaults as the int[] overload; with no transform, CharSequence elements are
     * appended as they are and other elements through their string form.
     */
    public static String joinToStringWithDefaults(Object[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, Function1 transform, int defaultMask, Object marker) {
        return ArraysKt.joinToString(array, withDefault(defaultMask, 1, separator, ", "), withDefault(defaultMask, 2, prefix, ""), withDefault(defaultMask, 4, postfix, ""),
                withDefault(defaultMask, 8, limit, -1), withDefault(defaultMask, 16, truncated, "..."), withDefault(defaultMask, 32, transform, null));
    }

    public static List zip(Object[] array, Object[] other) {
        return ArraysKt.zip(array, other);
    }

    /**
     * Sorts only fromIndex up to toIndex exclusive, in place; elements outside the range stay
     * where they are.
     */
    public static void sort(float[] array, int fromIndex, int toIndex) {
        ArraysKt.sort(array, fromIndex, toIndex);
    }

    /**
     * An empty array throws NoSuchElementException instead of returning a sentinel.
     */
    public static int last(int[] array) {
        return ArraysKt.last(array);
    }

    public static void sort(int[] array, int fromIndex, int toIndex) {
        ArraysKt.sort(array, fromIndex, toIndex);
    }

    public static Object last(Object[] array) {
        return ArraysKt.last(array);
    }

    public static void sort(long[] array, int fromIndex, int toIndex) {
        ArraysKt.sort(array, fromIndex, toIndex);
    }

    /**
     * Elements must be mutually comparable, otherwise the sort fails with ClassCastException.
     */
    public static void sort(Object[] array) {
        ArraysKt.sort(array);
    }

    public static int lastIndexOf(Object[] array, Object element) {
        return ArraysKt.lastIndexOf(array, element);
    }

    /**
     * Returns null both for an empty array and for a last element that is null, so null alone does
     * not tell the two apart.
     */
    public static Object lastOrNull(Object[] array) {
        return ArraysKt.lastOrNull(array);
    }

    /**
     * Sorts the range in place with the comparator; equal elements keep their relative order.
     */
    public static void sortWith(Object[] array, Comparator comparator, int fromIndex, int toIndex) {
        ArraysKt.sortWith(array, comparator, fromIndex, toIndex);
    }

    /**
     * Applies transform once per element in index order and collects the results into a new list.
     */
    public static List map(Object[] array, Function1 transform) {
        return ArraysKt.map(array, transform);
    }

    /**
     * Boxes each value into a new object array of the same length.
     */
    public static Boolean[] toTypedArray(boolean[] array) {
        return ArraysKt.toTypedArray(array);
    }

    /**
     * Null for an empty array, where maxOrThrow throws NoSuchElementException instead.
     */
    public static Integer maxOrNull(int[] array) {
        return ArraysKt.maxOrNull(array);
    }

    public static Double[] toTypedArray(double[] array) {
        return ArraysKt.toTypedArray(array);
    }

    public static int maxOrThrow(int[] array) {
        return ArraysKt.maxOrThrow(array);
    }

    public static Float[] toTypedArray(float[] array) {
        return ArraysKt.toTypedArray(array);
    }

    public static Integer minOrNull(int[] array) {
        return ArraysKt.minOrNull(array);
    }

    public static Integer[] toTypedArray(int[] array) {
        return ArraysKt.toTypedArray(array);
    }

    public static int minOrThrow(int[] array) {
        return ArraysKt.minOrThrow(array);
    }

    public static Long[] toTypedArray(long[] array) {
        return ArraysKt.toTypedArray(array);
    }

    /**
     * Picks one element through the supplied random source; an empty array throws
     * NoSuchElementException.
     */
    public static Object random(Object[] array, Random random) {
        return ArraysKt.random(array, random);
    }

    /**
     * The returned Iterable reads the live array each time it is iterated rather than a snapshot.
     */
    public static Iterable asIterable(double[] array) {
        return ArraysKt.asIterable(array);
    }

    public static Iterable asIterable(float[] array) {
        return ArraysKt.asIterable(array);
    }

    public static Iterable asIterable(int[] array) {
        return ArraysKt.asIterable(array);
    }

    public static Iterable asIterable(long[] array) {
        return ArraysKt.asIterable(array);
    }

    /**
     * Requires exactly one element: an empty array throws NoSuchElementException and more than one
     * throws IllegalArgumentException.
     */
    public static char single(char[] array) {
        return ArraysKt.single(array);
    }

    public static Iterable asIterable(Object[] array) {
        return ArraysKt.asIterable(array);
    }

    public static Object single(Object[] array) {
        return ArraysKt.single(array);
    }

    public static Sequence asSequence(Object[] array) {
        return ArraysKt.asSequence(array);
    }

    /**
     * Null unless the array holds exactly one element.
     */
    public static Object singleOrNull(Object[] array) {
        return ArraysKt.singleOrNull(array);
    }

    public static boolean contains(byte[] array, byte element) {
        return ArraysKt.contains(array, element);
    }

    /**
     * Copies the elements at the range's indices into a new list; an empty range gives an empty
     * list and an index outside the array throws.
     */
    public static List slice(Object[] array, IntRange indices) {
        return ArraysKt.slice(array, indices);
    }

    /**
     * Unlike its neighbours this forwards to java.util.Arrays, so changes to ArraysKt___ArraysKt
     * do not affect it.
     */
    public static boolean contentEquals(Object[] array, Object[] other) {
        // Compares lengths, then element by element with equals; nested arrays are compared by
        // reference, and two null arguments count as equal.
        return Arrays.equals(array, other);
    }

    public static boolean contains(char[] array, char element) {
        return ArraysKt.contains(array, element);
    }

    /**
     * The descending sorts forward to ArraysKt___ArraysKt while the ascending range sorts forward to
     * ArraysKt___ArraysJvmKt. A change in one target does not reach the other.
     */
    public static void sortDescending(float[] array, int fromIndex, int toIndex) {
        // Sorts the range ascending and then reverses it, so {3, 1, 2} over the whole array
        // becomes {3, 2, 1}.
        ArraysKt.sortDescending(array, fromIndex, toIndex);
    }

    /**
     * A view over the array rather than a copy, so later writes to the array show through the
     * list.
     */
    public static List asList(int[] array) {
        return ArraysKt.asList(array);
    }

    public static boolean contains(int[] array, int element) {
        return ArraysKt.contains(array, element);
    }

    public static void sortDescending(int[] array, int fromIndex, int toIndex) {
        ArraysKt.sortDescending(array, fromIndex, toIndex);
    }

    /**
     * A fixed-size list backed by the array: set writes through to it, while add or remove throw
     * UnsupportedOperationException.
     */
    public static List asList(Object[] array) {
        return ArraysKt.asList(array);
    }

    public static boolean contains(long[] array, long element) {
        return ArraysKt.contains(array, element);
    }

    public static void sortDescending(long[] array, int fromIndex, int toIndex) {
        ArraysKt.sortDescending(array, fromIndex, toIndex);
    }

    public static boolean contains(Object[] array, Object element) {
        return ArraysKt.contains(array, element);
    }

    /**
     * The range must already be sorted ascending. The result is the index when found, otherwise
     * minus the insertion point minus one: searching 4 in {1, 3, 5} with mask 6 gives -3.
     */
    public static int binarySearchWithDefaults(float[] array, float element, int fromIndex, int toIndex, int defaultMask, Object marker) {
        return ArraysKt.binarySearch(array, element, withDefault(defaultMask, 2, fromIndex, 0), withDefault(defaultMask, 4, toIndex, array.length));
    }

    public static boolean contains(short[] array, short element) {
        return ArraysKt.contains(array, element);
    }

    /**
     * Returns a new sorted list and leaves the array in its original order.
     */
    public static List sortedWith(Object[] array, Comparator comparator) {
        return ArraysKt.sortedWith(array, comparator);
    }

    /**
     * Copies startIndex up to endIndex exclusive into destination at destinationOffset and returns
     * destination itself; source and destination may be the same array with overlapping ranges.
     */
    public static byte[] copyInto(byte[] array, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        return ArraysKt.copyInto(array, destination, destinationOffset, startIndex, endIndex);
    }

    /**
     * Keeps the first occurrence of each value, in order: {3, 1, 3, 2} gives [3, 1, 3, 2] reduced
     * to [3, 1, 2].
     */
    public static List distinct(int[] array) {
        return ArraysKt.distinct(array);
    }

    /**
     * Adds in int arithmetic, so overflow wraps: {Integer.MAX_VALUE, 1} sums to Integer.MIN_VALUE.
     */
    public static int sum(int[] array) {
        return ArraysKt.sum(array);
    }

    public static char[] copyInto(char[] array, char[] destination, int destinationOffset, int startIndex, int endIndex) {
        return ArraysKt.copyInto(array, destination, destinationOffset, startIndex, endIndex);
    }

    /**
     * All but the first count elements as a new list; a count above the length gives an empty list
     * and a negative count throws IllegalArgumentException.
     */
    public static List drop(Object[] array, int count) {
        return ArraysKt.drop(array, count);
    }

    /**
     * At most the first count elements: taking 5 from three elements gives all three, and a
     * negative count throws IllegalArgumentException.
     */
    public static List take(Object[] array, int count) {
        return ArraysKt.take(array, count);
    }

    public static float[] copyInto(float[] array, float[] destination, int destinationOffset, int startIndex, int endIndex) {
        return ArraysKt.copyInto(array, destination, destinationOffset, startIndex, endIndex);
    }

    public static List filterNotNull(Object[] array) {
        return ArraysKt.filterNotNull(array);
    }

    public static int[] copyInto(int[] array, int[] destination, int destinationOffset, int startIndex, int endIndex) {
        return ArraysKt.copyInto(array, destination, destinationOffset, startIndex, endIndex);
    }

    public static long[] copyInto(long[] array, long[] destination, int destinationOffset, int startIndex, int endIndex) {
        return ArraysKt.copyInto(array, destination, destinationOffset, startIndex, endIndex);
    }

    public static int first(int[] array) {
        return ArraysKt.first(array);
    }

    public static Object[] copyInto(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        return ArraysKt.copyInto(array, destination, destinationOffset, startIndex, endIndex);
    }

    public static long first(long[] array) {
        return ArraysKt.first(array);
    }

    public static List toList(byte[] array) {
        return ArraysKt.toList(array);
    }

    /**
     * Bits 2, 4 and 8 replace destinationOffset with 0, startIndex with 0 and endIndex with
     * array.length; mask 14 copies the whole source to the start of destination, which must be at
     * least as long.
     */
    public static byte[] copyIntoWithDefaults(byte[] array, byte[] destination, int destinationOffset, int startIndex, int endIndex,
            int defaultMask, Object marker) {
        return ArraysKt.copyInto(array, destination, withDefault(defaultMask, 2, destinationOffset, 0), withDefault(defaultMask, 4, startIndex, 0), withDefault(defaultMask, 8, endIndex, array.length));
    }

    public static Object first(Object[] array) {
        return ArraysKt.first(array);
    }

    public static List toList(char[] array) {
        return ArraysKt.toList(array);
    }

    public static float[] copyIntoWithDefaults(float[] array, float[] destination, int destinationOffset, int startIndex, int endIndex,
            int defaultMask, Object marker) {
        return ArraysKt.copyInto(array, destination, withDefault(defaultMask, 2, destinationOffset, 0), withDefault(defaultMask, 4, startIndex, 0), withDefault(defaultMask, 8, endIndex, array.length));
    }

    /**
     * Null for an empty array, and also when the first element itself is null.
     */
    public static Object firstOrNull(Object[] array) {
        return ArraysKt.firstOrNull(array);
    }

    public static List toList(double[] array) {
        return ArraysKt.toList(array);
    }

    public static int[] copyIntoWithDefaults(int[] array, int[] destination, int destinationOffset, int startIndex, int endIndex,
            int defaultMask, Object marker) {
        return ArraysKt.copyInto(array, destination, withDefault(defaultMask, 2, destinationOffset, 0), withDefault(defaultMask, 4, startIndex, 0), withDefault(defaultMask, 8, endIndex, array.length));
    }

    /**
     * Spans 0 to size - 1, which for an empty array is the empty range 0..-1.
     */
    public static IntRange getIndices(int[] array) {
        return ArraysKt.getIndices(array);
    }

    public static List toList(float[] array) {
        return ArraysKt.toList(array);
    }

    public static long[] copyIntoWithDefaults(long[] array, long[] destination, int destinationOffset, int startIndex, int endIndex,
            int defaultMask, Object marker) {
        return ArraysKt.copyInto(array, destination, withDefault(defaultMask, 2, destinationOffset, 0), withDefault(defaultMask, 4, startIndex, 0), withDefault(defaultMask, 8, endIndex, array.length));
    }

    public static IntRange getIndices(Object[] array) {
        return ArraysKt.getIndices(array);
    }

    public static List toList(int[] array) {
        return ArraysKt.toList(array);
    }

    public static Object[] copyIntoWithDefaults(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex,
            int defaultMask, Object marker) {
        return ArraysKt.copyInto(array, destination, withDefault(defaultMask, 2, destinationOffset, 0), withDefault(defaultMask, 4, startIndex, 0), withDefault(defaultMask, 8, endIndex, array.length));
    }

    /**
     * Size minus one, so an empty array gives -1.
     */
    public static int getLastIndex(float[] array) {
        return ArraysKt.getLastIndex(array);
    }

    public static List toList(long[] array) {
        return ArraysKt.toList(array);
    }

    /**
     * toIndex is exclusive and may not exceed the length; unlike java.util.Arrays.copyOfRange this
     * throws instead of padding the copy.
     */
    public static byte[] copyOfRange(byte[] array, int fromIndex, int toIndex) {
        return ArraysKt.copyOfRange(array, fromIndex, toIndex);
    }

    public static int getLastIndex(int[] array) {
        return ArraysKt.getLastIndex(array);
    }

    public static List toList(Object[] array) {
        return ArraysKt.toList(array);
    }

    public static Object[] copyOfRange(Object[] array, int fromIndex, int toIndex) {
        return ArraysKt.copyOfRange(array, fromIndex, toIndex);
    }

    public static int getLastIndex(long[] array) {
        return ArraysKt.getLastIndex(array);
    }

    public static List toList(short[] array) {
        return ArraysKt.toList(array);
    }

    public static int getLastIndex(Object[] array) {
        return ArraysKt.getLastIndex(array);
    }

    public static List toList(boolean[] array) {
        return ArraysKt.toList(array);
    }

    /**
     * Unlike fillWithDefaults, both bounds are taken exactly as given.
     */
    public static void fill(int[] array, int element, int fromIndex, int toIndex) {
        ArraysKt.fill(array, element, fromIndex, toIndex);
    }

    /**
     * Returns null for any index outside the array instead of throwing, so index -1 gives null.
     */
    public static Integer getOrNull(int[] array, int index) {
        return ArraysKt.getOrNull(array, index);
    }

    /**
     * Unboxes each element into a new primitive array of the same length.
     */
    public static long[] toLongArray(Long[] array) {
        return ArraysKt.toLongArray(array);
    }

    public static Object getOrNull(Object[] array, int index) {
        return ArraysKt.getOrNull(array, index);
    }

    public static void fill(Object[] array, Object element, int fromIndex, int toIndex) {
        ArraysKt.fill(array, element, fromIndex, toIndex);
    }

    public static void fillWithDefaults(float[] array, float element, int fromIndex, int toIndex, int defaultMask, Object marker) {
        ArraysKt.fill(array, element, withDefault(defaultMask, 2, fromIndex, 0), withDefault(defaultMask, 4, toIndex, array.length));
    }

    public static void fillWithDefaults(int[] array, int element, int fromIndex, int toIndex, int defaultMask, Object marker) {
        ArraysKt.fill(array, element, withDefault(defaultMask, 2, fromIndex, 0), withDefault(defaultMask, 4, toIndex, array.length));
    }

    public static int indexOf(int[] array, int element) {
        return ArraysKt.indexOf(array, element);
    }

    /** The default in place of an argument whose bit is set in defaultMask. */
    private static <T> T withDefault(int defaultMask, int bit, T argument, T defaultValue) {
        return (defaultMask & bit) != 0 ? defaultValue : argument;
    }
}
