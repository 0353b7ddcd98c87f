/*
 * Declares an empty marker interface, which implementers satisfy without any members.
 */
package unnamed;

public interface OutputTarget {
}
