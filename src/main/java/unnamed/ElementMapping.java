/*
 * Maps a MappableElement to its name, returned as Object; a null element throws
 * NullPointerException.
 */
package unnamed;

public final class ElementMapping {
    private ElementMapping() {
    }

    /**
     * Maps a named element to its name.
     */
    public static Object map(MappableElement element) {
        return element.getName();
    }
}
