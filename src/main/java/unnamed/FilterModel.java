/*
 * Declares nested interfaces, of which only Item has members: a name and a tag.
 */
package unnamed;

/**
 * Filter choices in groups; each item has a name and a tag.
 */
public interface FilterModel {
    interface Group {
        interface Item {
            String getName();

            String getTag();
        }
    }
}
