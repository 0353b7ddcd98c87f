/*
 * Marks an Item that hands out its content through a Wrapper object.
 */
package unnamed;

/**
 * An item held in a wrapper that gives access to its content.
 */
public interface WrappedItem extends Item {
    Wrapper wrapper();

    interface Wrapper {
        Object content();
    }
}
