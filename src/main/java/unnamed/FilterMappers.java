/*
 * Matches filter items by tag or by name and returns the Boolean as an Object; a null argument
 * throws NullPointerException.
 */
package unnamed;

/**
 * Predicates over filter items, each giving a Boolean.
 */
public final class FilterMappers {
    private FilterMappers() {
    }

    public static Object byTag(String tag, FilterModel.Group.Item item) {
        return tag.equals(item.getTag());
    }

    public static Object byName(String name, FilterModel.Group.Item item) {
        return name.equals(item.getName());
    }
}
