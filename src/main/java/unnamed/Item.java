/*
 * Declares no members; ItemHandler.handle accepts values of this type.
 */
package unnamed;

public interface Item {
}
