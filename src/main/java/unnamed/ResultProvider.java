/*
 * Supplies a ProvidedResult on each call to provide.
 */
package unnamed;

public interface ResultProvider {
    ProvidedResult provide();
}
