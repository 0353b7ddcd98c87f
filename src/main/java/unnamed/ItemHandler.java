/*
 * A one-method type that turns an Item into an untyped result, so a lambda can implement it.
 */
package unnamed;

public interface ItemHandler {
    Object handle(Item item);
}
