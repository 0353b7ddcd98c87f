/*
 * Maps an argument to a boxed Boolean telling whether it holds text.
 */
package unnamed;

public final class ArgValueMappers {
    private ArgValueMappers() {
    }

    /**
     * True when the argument has a value; an empty value counts only when allowEmpty is set.
     */
    public static Object map(boolean allowEmpty, ArgValue value) {
        // For example, an empty string gives true only with allowEmpty set, and null gives false
        // either way.
        String text = value.getValue();
        return text != null && (allowEmpty || !text.isEmpty());
    }
}
