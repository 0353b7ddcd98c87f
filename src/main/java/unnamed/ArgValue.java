/*
 * Declares one accessor for an argument's text, which may be null.
 */
package unnamed;

/**
 * An argument's text value, which may be absent.
 */
public interface ArgValue {
    String getValue();
}
