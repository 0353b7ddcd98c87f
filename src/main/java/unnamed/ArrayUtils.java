package unnamed;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * This module contains helpers that are specific to handling arrays.
 */
public abstract class ArrayUtils extends ArrayFunctions {

    /**
     * Every method forwards its arguments unchanged to ArrayFunctions, JvmArrayFunctions or
     * ArrayContentFunctions, so null, empty and out-of-range input behave as that target defines.
     * Keep each call qualified with the target class. This class extends ArrayFunctions and
     * declares matching signatures, so an unqualified call would resolve to the method here and
     * recurse until StackOverflowError.
     */
    public static void fillWithDefaults(long[] array, long element, int fromIndex, int toIndex, int defaultMask, Object marker) {
        JvmArrayFunctions.fillWithDefaults(array, element, fromIndex, toIndex, defaultMask, marker);
    }

    /**
     * The List return type is raw, so element types are not checked at compile time and callers
     * cast elements themselves.
     */
    public static List toMutableList(int[] array) {
        return ArrayFunctions.toMutableList(array);
    }

    /**
     * fillWithDefaults is overloaded per element type. A long[] first argument picks the long
     * overload, while an Integer[] picks this Object[] one.
     */
    public static void fillWithDefaults(Object[] array, Object element, int fromIndex, int toIndex, int defaultMask, Object marker) {
        JvmArrayFunctions.fillWithDefaults(array, element, fromIndex, toIndex, defaultMask, marker);
    }

    public static int indexOf(Object[] array, Object element) {
        return ArrayFunctions.indexOf(array, element);
    }

    public static double[] plus(double[] array, double[] elements) {
        return JvmArrayFunctions.plus(array, elements);
    }

    public static List toMutableList(Object[] array) {
        return ArrayFunctions.toMutableList(array);
    }

    public static float[] plus(float[] array, float[] elements) {
        return JvmArrayFunctions.plus(array, elements);
    }

    /**
     * The overload is chosen at compile time by the static type of the second argument. An int
     * selects this one and an int[] selects the one below.
     */
    public static int[] plus(int[] array, int element) {
        return JvmArrayFunctions.plus(array, element);
    }

    public static int[] plus(int[] array, int[] elements) {
        return JvmArrayFunctions.plus(array, elements);
    }

    public static Appendable joinToWithDefaults(Object[] array, Appendable buffer, CharSequence separator, CharSequence prefix,
            CharSequence postfix, int limit, CharSequence truncated, ArgAction transform, int defaultMask, Object marker) {
        return ArrayFunctions.joinToWithDefaults(array, buffer, separator, prefix, postfix, limit, truncated, transform, defaultMask, marker);
    }

    public static long[] plus(long[] array, long[] elements) {
        return JvmArrayFunctions.plus(array, elements);
    }

    public static Set toSet(Object[] array) {
        return ArrayFunctions.toSet(array);
    }

    /**
     * A null literal as the second argument selects plus(Object[], Object[]) instead, because it
     * is the more specific overload. Cast the null to Object to reach this one.
     */
    public static Object[] plus(Object[] array, Object element) {
        return JvmArrayFunctions.plus(array, element);
    }

    public static Iterable withIndex(Object[] array) {
        return ArrayFunctions.withIndex(array);
    }

    public static Object[] plus(Object[] array, Object[] elements) {
        return JvmArrayFunctions.plus(array, elements);
    }

    /**
     * Only this int[] overload declares IOException, so its callers must catch or declare it. The
     * Object[] overload below declares nothing.
     */
    public static String joinToStringWithDefaults(int[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, ArgAction transform, int defaultMask, Object marker) throws IOException {
        return ArrayFunctions.joinToStringWithDefaults(array, separator, prefix, postfix, limit, truncated, transform, defaultMask, marker);
    }

    /**
     * A bare null for other matches both zip overloads and fails to compile. Cast it to Iterable
     * or Object[].
     */
    public static List zip(Object[] array, Iterable other) {
        return ArrayFunctions.zip(array, other);
    }

    public static boolean[] plus(boolean[] array, boolean[] elements) {
        return JvmArrayFunctions.plus(array, elements);
    }

    public static String joinToStringWithDefaults(Object[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, ArgAction transform, int defaultMask, Object marker) {
        return ArrayFunctions.joinToStringWithDefaults(array, separator, prefix, postfix, limit, truncated, transform, defaultMask, marker);
    }

    public static List zip(Object[] array, Object[] other) {
        return ArrayFunctions.zip(array, other);
    }

    public static void sort(float[] array, int fromIndex, int toIndex) {
        JvmArrayFunctions.sort(array, fromIndex, toIndex);
    }

    /**
     * The result is a primitive int, so it can never be null.
     */
    public static int last(int[] array) {
        return ArrayFunctions.last(array);
    }

    public static void sort(int[] array, int fromIndex, int toIndex) {
        JvmArrayFunctions.sort(array, fromIndex, toIndex);
    }

    public static Object last(Object[] array) {
        return ArrayFunctions.last(array);
    }

    public static void sort(long[] array, int fromIndex, int toIndex) {
        JvmArrayFunctions.sort(array, fromIndex, toIndex);
    }

    public static void sort(Object[] array) {
        JvmArrayFunctions.sort(array);
    }

    public static int lastIndexOf(Object[] array, Object element) {
        return ArrayFunctions.lastIndexOf(array, element);
    }

    public static Object lastOrNull(Object[] array) {
        return ArrayFunctions.lastOrNull(array);
    }

    public static void sortWith(Object[] array, Comparator comparator, int fromIndex, int toIndex) {
        JvmArrayFunctions.sortWith(array, comparator, fromIndex, toIndex);
    }

    public static List map(Object[] array, ArgAction transform) {
        return ArrayFunctions.map(array, transform);
    }

    /**
     * Wrapper arrays like Boolean[] are not assignable to or from boolean[], hence one overload
     * per primitive type.
     */
    public static Boolean[] toTypedArray(boolean[] array) {
        return JvmArrayFunctions.toTypedArray(array);
    }

    /**
     * The result is boxed. Unboxing it directly into an int throws NullPointerException when it is
     * null.
     */
    public static Integer maxOrNull(int[] array) {
        return ArrayFunctions.maxOrNull(array);
    }

    public static Double[] toTypedArray(double[] array) {
        return JvmArrayFunctions.toTypedArray(array);
    }

    /**
     * The result is a primitive int, so unlike maxOrNull it has no null to signal a missing value.
     */
    public static int maxOrThrow(int[] array) {
        return ArrayFunctions.maxOrThrow(array);
    }

    public static Float[] toTypedArray(float[] array) {
        return JvmArrayFunctions.toTypedArray(array);
    }

    /**
     * The result is boxed like maxOrNull's, so check for null before unboxing.
     */
    public static Integer minOrNull(int[] array) {
        return ArrayFunctions.minOrNull(array);
    }

    public static Integer[] toTypedArray(int[] array) {
        return JvmArrayFunctions.toTypedArray(array);
    }

    public static int minOrThrow(int[] array) {
        return ArrayFunctions.minOrThrow(array);
    }

    public static Long[] toTypedArray(long[] array) {
        return JvmArrayFunctions.toTypedArray(array);
    }

    public static Object random(Object[] array, RandomSource random) {
        return ArrayFunctions.random(array, random);
    }

    public static Iterable asIterable(double[] array) {
        return ArrayFunctions.asIterable(array);
    }

    public static Iterable asIterable(float[] array) {
        return ArrayFunctions.asIterable(array);
    }

    public static Iterable asIterable(int[] array) {
        return ArrayFunctions.asIterable(array);
    }

    public static Iterable asIterable(long[] array) {
        return ArrayFunctions.asIterable(array);
    }

    public static char single(char[] array) {
        return ArrayFunctions.single(array);
    }

    public static Iterable asIterable(Object[] array) {
        return ArrayFunctions.asIterable(array);
    }

    public static Object single(Object[] array) {
        return ArrayFunctions.single(array);
    }

    public static ElementSequence asSequence(Object[] array) {
        return ArrayFunctions.asSequence(array);
    }

    public static Object singleOrNull(Object[] array) {
        return ArrayFunctions.singleOrNull(array);
    }

    public static boolean contains(byte[] array, byte element) {
        return ArrayFunctions.contains(array, element);
    }

    public static List slice(Object[] array, IndexRange indices) {
        return ArrayFunctions.slice(array, indices);
    }

    /**
     * Unlike its neighbours this forwards to ArrayContentFunctions, so changes to ArrayFunctions
     * do not affect it.
     */
    public static boolean contentEquals(Object[] array, Object[] other) {
        return ArrayContentFunctions.contentEquals(array, other);
    }

    public static boolean contains(char[] array, char element) {
        return ArrayFunctions.contains(array, element);
    }

    /**
     * The descending sorts forward to ArrayFunctions while the ascending range sorts forward to
     * JvmArrayFunctions. A change in one target does not reach the other.
     */
    public static void sortDescending(float[] array, int fromIndex, int toIndex) {
        ArrayFunctions.sortDescending(array, fromIndex, toIndex);
    }

    /**
     * An int[] argument selects this overload. An Integer[] selects asList(Object[]) below,
     * because int[] is not an Object[].
     */
    public static List asList(int[] array) {
        return JvmArrayFunctions.asList(array);
    }

    public static boolean contains(int[] array, int element) {
        return ArrayFunctions.contains(array, element);
    }

    public static void sortDescending(int[] array, int fromIndex, int toIndex) {
        ArrayFunctions.sortDescending(array, fromIndex, toIndex);
    }

    public static List asList(Object[] array) {
        return JvmArrayFunctions.asList(array);
    }

    public static boolean contains(long[] array, long element) {
        return ArrayFunctions.contains(array, element);
    }

    public static void sortDescending(long[] array, int fromIndex, int toIndex) {
        ArrayFunctions.sortDescending(array, fromIndex, toIndex);
    }

    /**
     * An Integer[] with an int element lands here after boxing. contains(int[], int) matches only
     * a primitive int[].
     */
    public static boolean contains(Object[] array, Object element) {
        return ArrayFunctions.contains(array, element);
    }

    public static int binarySearchWithDefaults(float[] array, float element, int fromIndex, int toIndex, int defaultMask, Object marker) {
        return JvmArrayFunctions.binarySearchWithDefaults(array, element, fromIndex, toIndex, defaultMask, marker);
    }

    public static boolean contains(short[] array, short element) {
        return ArrayFunctions.contains(array, element);
    }

    /**
     * The Comparator is raw, so its element type is not checked against the array at compile time.
     */
    public static List sortedWith(Object[] array, Comparator comparator) {
        return ArrayFunctions.sortedWith(array, comparator);
    }

    public static byte[] copyInto(byte[] array, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        return JvmArrayFunctions.copyInto(array, destination, destinationOffset, startIndex, endIndex);
    }

    public static List distinct(int[] array) {
        return ArrayFunctions.distinct(array);
    }

    /**
     * The result is an int, so it cannot hold a total beyond the int range.
     */
    public static int sum(int[] array) {
        return ArrayFunctions.sum(array);
    }

    public static char[] copyInto(char[] array, char[] destination, int destinationOffset, int startIndex, int endIndex) {
        return JvmArrayFunctions.copyInto(array, destination, destinationOffset, startIndex, endIndex);
    }

    public static List drop(Object[] array, int count) {
        return ArrayFunctions.drop(array, count);
    }

    public static List take(Object[] array, int count) {
        return ArrayFunctions.take(array, count);
    }

    public static float[] copyInto(float[] array, float[] destination, int destinationOffset, int startIndex, int endIndex) {
        return JvmArrayFunctions.copyInto(array, destination, destinationOffset, startIndex, endIndex);
    }

    public static List filterNotNull(Object[] array) {
        return ArrayFunctions.filterNotNull(array);
    }

    public static int[] copyInto(int[] array, int[] destination, int destinationOffset, int startIndex, int endIndex) {
        return JvmArrayFunctions.copyInto(array, destination, destinationOffset, startIndex, endIndex);
    }

    public static long[] copyInto(long[] array, long[] destination, int destinationOffset, int startIndex, int endIndex) {
        return JvmArrayFunctions.copyInto(array, destination, destinationOffset, startIndex, endIndex);
    }

    public static int first(int[] array) {
        return ArrayFunctions.first(array);
    }

    public static Object[] copyInto(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        return JvmArrayFunctions.copyInto(array, destination, destinationOffset, startIndex, endIndex);
    }

    public static long first(long[] array) {
        return ArrayFunctions.first(array);
    }

    public static List toList(byte[] array) {
        return ArrayFunctions.toList(array);
    }

    public static byte[] copyIntoWithDefaults(byte[] array, byte[] destination, int destinationOffset, int startIndex, int endIndex,
            int defaultMask, Object marker) {
        return JvmArrayFunctions.copyIntoWithDefaults(array, destination, destinationOffset, startIndex, endIndex, defaultMask, marker);
    }

    public static Object first(Object[] array) {
        return ArrayFunctions.first(array);
    }

    public static List toList(char[] array) {
        return ArrayFunctions.toList(array);
    }

    public static float[] copyIntoWithDefaults(float[] array, float[] destination, int destinationOffset, int startIndex, int endIndex,
            int defaultMask, Object marker) {
        return JvmArrayFunctions.copyIntoWithDefaults(array, destination, destinationOffset, startIndex, endIndex, defaultMask, marker);
    }

    public static Object firstOrNull(Object[] array) {
        return ArrayFunctions.firstOrNull(array);
    }

    public static List toList(double[] array) {
        return ArrayFunctions.toList(array);
    }

    public static int[] copyIntoWithDefaults(int[] array, int[] destination, int destinationOffset, int startIndex, int endIndex,
            int defaultMask, Object marker) {
        return JvmArrayFunctions.copyIntoWithDefaults(array, destination, destinationOffset, startIndex, endIndex, defaultMask, marker);
    }

    public static IndexRange getIndices(int[] array) {
        return ArrayFunctions.getIndices(array);
    }

    public static List toList(float[] array) {
        return ArrayFunctions.toList(array);
    }

    public static long[] copyIntoWithDefaults(long[] array, long[] destination, int destinationOffset, int startIndex, int endIndex,
            int defaultMask, Object marker) {
        return JvmArrayFunctions.copyIntoWithDefaults(array, destination, destinationOffset, startIndex, endIndex, defaultMask, marker);
    }

    public static IndexRange getIndices(Object[] array) {
        return ArrayFunctions.getIndices(array);
    }

    public static List toList(int[] array) {
        return ArrayFunctions.toList(array);
    }

    public static Object[] copyIntoWithDefaults(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex,
            int defaultMask, Object marker) {
        return JvmArrayFunctions.copyIntoWithDefaults(array, destination, destinationOffset, startIndex, endIndex, defaultMask, marker);
    }

    public static int getLastIndex(float[] array) {
        return ArrayFunctions.getLastIndex(array);
    }

    public static List toList(long[] array) {
        return ArrayFunctions.toList(array);
    }

    public static byte[] copyOfRange(byte[] array, int fromIndex, int toIndex) {
        return JvmArrayFunctions.copyOfRange(array, fromIndex, toIndex);
    }

    public static int getLastIndex(int[] array) {
        return ArrayFunctions.getLastIndex(array);
    }

    public static List toList(Object[] array) {
        return ArrayFunctions.toList(array);
    }

    public static Object[] copyOfRange(Object[] array, int fromIndex, int toIndex) {
        return JvmArrayFunctions.copyOfRange(array, fromIndex, toIndex);
    }

    public static int getLastIndex(long[] array) {
        return ArrayFunctions.getLastIndex(array);
    }

    public static List toList(short[] array) {
        return ArrayFunctions.toList(array);
    }

    public static int getLastIndex(Object[] array) {
        return ArrayFunctions.getLastIndex(array);
    }

    public static List toList(boolean[] array) {
        return ArrayFunctions.toList(array);
    }

    public static void fill(int[] array, int element, int fromIndex, int toIndex) {
        JvmArrayFunctions.fill(array, element, fromIndex, toIndex);
    }

    /**
     * The Integer result is boxed, and unboxing it without a null check throws
     * NullPointerException.
     */
    public static Integer getOrNull(int[] array, int index) {
        return ArrayFunctions.getOrNull(array, index);
    }

    /**
     * This takes the boxed Long[]; a primitive long[] does not match the parameter.
     */
    public static long[] toLongArray(Long[] array) {
        return ArrayFunctions.toLongArray(array);
    }

    public static Object getOrNull(Object[] array, int index) {
        return ArrayFunctions.getOrNull(array, index);
    }

    public static void fill(Object[] array, Object element, int fromIndex, int toIndex) {
        JvmArrayFunctions.fill(array, element, fromIndex, toIndex);
    }

    public static void fillWithDefaults(float[] array, float element, int fromIndex, int toIndex, int defaultMask, Object marker) {
        JvmArrayFunctions.fillWithDefaults(array, element, fromIndex, toIndex, defaultMask, marker);
    }

    public static void fillWithDefaults(int[] array, int element, int fromIndex, int toIndex, int defaultMask, Object marker) {
        JvmArrayFunctions.fillWithDefaults(array, element, fromIndex, toIndex, defaultMask, marker);
    }

    /**
     * This follows the same split as contains: an int[] matches here, and an Integer[] goes to
     * indexOf(Object[], Object).
     */
    public static int indexOf(int[] array, int element) {
        return ArrayFunctions.indexOf(array, element);
    }
}
