package unnamed;

/**
 * Adds no members to MarkerBase, so implementers take on only MarkerBase's contract.
 */
public interface MarkerInterface extends MarkerBase {
}
