/*
 * Helpers for readable toString output and for picking the first non-null value. toStringHelper
 * creates a ToStringHelper named after the simple class name. Each add or addValue call appends a
 * holder to a singly linked list whose head is an empty sentinel. toString walks that list and
 * produces text such as Name{a=1, b=null}, dropping null values of ordinary holders when
 * omitNullValues has been called.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

public abstract class MoreObjects {
    public static ToStringHelper toStringHelper(Class cls) {
        return new ToStringHelper(cls.getSimpleName());
    }

    public static ToStringHelper toStringHelper(Object self) {
        return new ToStringHelper(self.getClass().getSimpleName());
    }

    /**
     * Example: firstNonNull(null, "x") returns "x", while firstNonNull(null, null) throws
     * NullPointerException.
     */
    public static Object firstNonNull(Object first, Object second) {
        if (first != null) {
            return first;
        }
        if (second != null) {
            return second;
        }
        throw new NullPointerException("Both parameters are null");
    }

    public static final class ToStringHelper {
        public final String className;
        /**
         * holderHead is a sentinel with no key or value, and toString starts from holderHead.next,
         * so the sentinel is never printed.
         */
        public final ValueHolder holderHead;
        /**
         * holderTail always points at the last holder, so each append takes constant time without
         * walking the list.
         */
        public ValueHolder holderTail;
        public boolean skipNulls;
        /**
         * skipEmpty starts false and no method here sets it, so the isEmpty branch in toString
         * runs only if the field is assigned directly.
         */
        public boolean skipEmpty;

        public ToStringHelper(String className) {
            ValueHolder valueHolder = new ValueHolder();
            this.holderHead = valueHolder;
            this.holderTail = valueHolder;
            this.skipNulls = false;
            this.skipEmpty = false;
            this.className = Preconditions.checkNotNull(className);
        }

        public static boolean isEmpty(Object obj) {
            // Zero-length char sequences, empty collections and maps, absent Optional values and
            // zero-length arrays count as empty. Any other object is never empty. obj must be
            // non-null, because the final branch calls getClass().
            return obj instanceof CharSequence ? ((CharSequence) obj).length() == 0 : obj instanceof Collection ? ((Collection) obj).isEmpty() : obj instanceof Map ? ((Map) obj).isEmpty() : obj instanceof Optional ? !((Optional) obj).isPresent() : obj.getClass().isArray() && Array.getLength(obj) == 0;
        }

        // Appends a new holder to the end of the linked list.
        public final ValueHolder addHolder() {
            ValueHolder valueHolder = new ValueHolder();
            // The old tail must be linked before the tail moves. Reversing these two steps would
            // make the new holder point at itself and loop toString forever.
            this.holderTail.next = valueHolder;
            this.holderTail = valueHolder;
            return valueHolder;
        }

        public final ToStringHelper addHolder(Object value) {
            addHolder().value = value;
            return this;
        }

        public final ToStringHelper addHolder(String name, Object value) {
            ValueHolder valueHolder = addHolder();
            valueHolder.value = value;
            // A null name throws here after the holder is already linked with its value, so the
            // list keeps that holder without a key.
            valueHolder.key = Preconditions.checkNotNull(name);
            return this;
        }

        // Holders of this kind are always printed, whatever the omit settings.
        public final UnconditionalValueHolder addUnconditionalHolder() {
            UnconditionalValueHolder unconditionalValueHolder = new UnconditionalValueHolder();
            this.holderTail.next = unconditionalValueHolder;
            this.holderTail = unconditionalValueHolder;
            return unconditionalValueHolder;
        }

        public final ToStringHelper addUnconditionalHolder(String name, Object value) {
            UnconditionalValueHolder holder = addUnconditionalHolder();
            holder.value = value;
            holder.key = Preconditions.checkNotNull(name);
            return this;
        }

        public static class ValueHolder {
            public String key;
            public ValueHolder next;
            public Object value;

            public ValueHolder() {
            }
        }

        public ToStringHelper add(String name, Object value) {
            return addHolder(name, value);
        }

        public ToStringHelper add(String name, int value) {
            // Primitives are stored as strings in unconditional holders, so omitNullValues never
            // hides them. For example, add("n", 5) prints n=5.
            return addUnconditionalHolder(name, String.valueOf(value));
        }

        public ToStringHelper add(String name, long value) {
            return addUnconditionalHolder(name, String.valueOf(value));
        }

        public ToStringHelper add(String name, double value) {
            return addUnconditionalHolder(name, String.valueOf(value));
        }

        public ToStringHelper add(String name, boolean value) {
            return addUnconditionalHolder(name, String.valueOf(value));
        }

        public ToStringHelper addValue(Object value) {
            return addHolder(value);
        }

        /**
         * Only null values in ordinary holders are dropped by this setting, and unconditional
         * holders are still printed.
         */
        public ToStringHelper omitNullValues() {
            this.skipNulls = true;
            return this;
        }

        public String toString() {
            boolean skipNulls = this.skipNulls;
            boolean skipEmpty = this.skipEmpty;
            StringBuilder sb = new StringBuilder(32);
            sb.append(this.className);
            sb.append('{');
            // separator starts empty and becomes ", " after the first printed entry, so no leading
            // comma appears.
            String separator = "";
            for (ValueHolder valueHolder = this.holderHead.next; valueHolder != null; valueHolder = valueHolder.next) {
                Object value = valueHolder.value;
                if (valueHolder instanceof UnconditionalValueHolder) {
                    sb.append(separator);
                    String key = valueHolder.key;
                    if (key != null) {
                        sb.append(key);
                        sb.append('=');
                    }
                    if (value == null || !value.getClass().isArray()) {
                        sb.append(value);
                    } else {
                        // Wrapping the array in a one-element Object[] lets deepToString handle
                        // primitive and nested arrays alike, and the outer brackets are then
                        // trimmed. Example: int[]{1, 2} gives "[[1, 2]]", which is trimmed to "[1,
                        // 2]".
                        String arrayText = Arrays.deepToString(new Object[]{value});
                        sb.append(arrayText, 1, arrayText.length() - 1);
                    }
                    separator = ", ";
                } else if (value == null) {
                    if (!skipNulls) {
                        sb.append(separator);
                        String key = valueHolder.key;
                        if (key != null) {
                            sb.append(key);
                            sb.append('=');
                        }
                        sb.append(value);
                        separator = ", ";
                    }
                } else if (skipEmpty && isEmpty(value)) {
                    // A skipped empty value leaves separator unchanged, so the next printed entry
                    // still gets exactly one separator.
                    continue;
                } else {
                    sb.append(separator);
                    String key = valueHolder.key;
                    if (key != null) {
                        sb.append(key);
                        sb.append('=');
                    }
                    if (value != null && value.getClass().isArray()) {
                        String arrayText = Arrays.deepToString(new Object[]{value});
                        sb.append(arrayText, 1, arrayText.length() - 1);
                    } else {
                        sb.append(value);
                    }
                    separator = ", ";
                }
            }
            sb.append('}');
            return sb.toString();
        }

        public static final class UnconditionalValueHolder extends ValueHolder {
            public UnconditionalValueHolder() {
            }
        }
    }
}
